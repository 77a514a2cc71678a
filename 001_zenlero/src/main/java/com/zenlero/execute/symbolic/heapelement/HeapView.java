/*
 * Represents an Android view on the symbolic heap as a node of a tree: each view holds an optional
 * id, a reference to its parent and an ordered list of child references. Links are Values rather
 * than objects, so walking the tree, as findChildViewById does, resolves each reference through
 * the State's heap. HeapActivity builds these trees from layout files and searches them by id.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueReference;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

import java.util.LinkedList;
import java.util.List;

public class HeapView extends HeapObject {

    /**
     * Id of a view without an android:id; toString prints it as "?".
     */
    public static final int NO_ID = -1;

    private int id;
    /**
     * Null for a root view, otherwise a reference; fixed at construction.
     */
    private final Value parent;
    private final List<Value> children = new LinkedList<Value>();

    public HeapView(final long class_idx, final String typeName, final Value parent) {
        super(class_idx, typeName);
        this.id = NO_ID;
        // A null Value or one representing null makes this a root view; a non-reference parent is
        // rejected.
        if (parent == null || parent.isNull()) {
            this.parent = null;
        } else if (parent instanceof ValueReference) {
            this.parent = parent;
        } else {
            throw new IllegalArgumentException("the parent parameter is not a reference");
        }
    }

    public HeapView(final String typeName, final Value parent) {
        super(typeName);
        this.id = NO_ID;
        if (parent == null || parent.isNull()) {
            this.parent = null;
        } else if (parent instanceof ValueReference) {
            this.parent = parent;
        } else {
            throw new IllegalArgumentException("the parent parameter is not a reference");
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapView) {
            HeapView hv = (HeapView) o;
            // Children are compared as ordered lists, so the same children in another order make
            // two views unequal.
            return this.id == hv.id && (this.parent == hv.parent || (this.parent != null && this.parent.equals(hv.parent))) && this.children.equals(hv.children) && super.equals(hv);
        } else return false;
    }

    public HeapView(final HeapView element) {
        super(element);
        this.id = element.id;
        this.parent = element.parent;
        // Child references go into this object's own list, so adding a child to the copy doesn't
        // change the source.
        for (final Value child : element.children) {
            this.children.add(child);
        }
    }

    @Override
    public HeapElement copy() {
        return new HeapView(this);
    }

    public Value getParent() {
        return this.parent;
    }

    public int getId() {
        return this.id;
    }

    public void setId(final int id) {
        // Negative ids, NO_ID included, are rejected while 0 is accepted, so an id once set can't
        // be put back to NO_ID.
        if (id < 0) throw new IllegalArgumentException("setId with a non-positive integer");
        this.id = id;
    }

    public void addChild(final Value view) {
        if (view == null || view.isNull()) throw new IllegalArgumentException("null child");
        if (view instanceof ValueReference) {
            this.children.add(view);
        } else {
            throw new IllegalArgumentException("non-reference child");
        }
    }

    public Value findChildViewById(final int id, final State sigma) {
        for (final Value child_v : this.children) {
            // Depth-first, in insertion order: each child's own id is checked before its subtree,
            // and the first hit is returned. Children that are not ValueReferencePrimitive are
            // skipped, and a child location that holds anything but a view throws.
            if (child_v instanceof ValueReferencePrimitive) {
                HeapElement childElement = sigma.getHeapElement(((ValueReferencePrimitive) child_v).getLocation());
                if (childElement instanceof HeapView) {
                    HeapView childView = (HeapView) childElement;
                    Value v = childView.getId() == id ? child_v : childView.findChildViewById(id, sigma);
                    if (v != null) return v;
                } else {
                    throw new IllegalArgumentException("a child of this view is not a view in the specified state");
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder(String.format("view_%s-id=%s-parent=%s-children=[", super.toString(),
                this.id == NO_ID ? "?" : String.format("%#x", this.id),
                this.parent));
        int n = this.children.size(), i = 0;
        for (final Value child : this.children) {
            s.append(child.toString());
            if (++i < n) s.append(",");
        }
        s.append("]");
        return s.toString();
    }

}

/*
 * Base of every object kept on the symbolic heap: it fixes a dex class index and type name at
 * construction and leaves indexed access and copying to subclasses.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.execute.symbolic.value.Value;

public abstract class HeapElement {

    /**
     * Marks an element whose class index isn't known; the name-only constructors set it.
     */
    public static final int NO_CLASS_IDX = -1;

    private final long class_idx;
    private final String typeName;

    public HeapElement(final long class_idx, final String typeName) {
        this.class_idx = class_idx;
        this.typeName = typeName;
    }

    public HeapElement(final String typeName) {
        this.class_idx = NO_CLASS_IDX;
        this.typeName = typeName;
    }

    public HeapElement(final HeapElement element) {
        if (element == null) throw new IllegalArgumentException("cannot copy a null heap element");
        this.class_idx = element.class_idx;
        this.typeName = element.typeName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapElement) {
            HeapElement he = (HeapElement) o;
            // Equality needs an equal index and an equal type name; a null typeName in this
            // element would throw here.
            return this.class_idx == he.class_idx && this.typeName.equals(he.typeName);
        } else return false;
    }

    public long getClassIdx() {
        return this.class_idx;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public abstract Value get(final int index);

    public abstract void set(final int index, final Value v);

    public abstract HeapElement copy();

}

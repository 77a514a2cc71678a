/*
 * Models a java.lang.Class object on the symbolic heap, remembering which class it describes by
 * dex index and descriptor name. HeapObject.simulated_getClass creates one on each call.
 * getSimpleName is answered by stripping the descriptor and returning a new HeapString placed in
 * the state.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

public class HeapClass extends HeapObject {

    /**
     * Index of the described class, or NO_CLASS_IDX when only its name is known; toString prints
     * "?" in that case.
     */
    private final long represented_class_idx;
    private final String representedClassName;

    public HeapClass(final long represented_class_idx, final String representedClassName) {
        super("Ljava/lang/Class;");
        this.represented_class_idx = represented_class_idx;
        this.representedClassName = representedClassName;
    }

    public HeapClass(final String representedClassName) {
        super("Ljava/lang/Class;");
        this.represented_class_idx = NO_CLASS_IDX;
        this.representedClassName = representedClassName;
    }

    public HeapClass(final HeapClass aClass) {
        super(aClass);
        this.represented_class_idx = aClass.represented_class_idx;
        this.representedClassName = aClass.representedClassName;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapClass) {
            HeapClass hc = (HeapClass) o;
            return this.represented_class_idx == hc.represented_class_idx && (this.representedClassName == hc.representedClassName || (this.representedClassName != null && this.representedClassName.equals(hc.representedClassName))) && super.equals(hc);
        } else return false;
    }

    /**
     * Returns the name without package, enclosing classes and descriptor markers, e.g. "Inner" for
     * "Lcom/example/Outer$Inner;".
     */
    public String getSimpleName() {
        // Cuts after the last '/' or '$'. With neither present the index is -1+1 = 0, so "LFoo;"
        // keeps its leading L and becomes "LFoo", and a dotted name such as "Landroid.os.Bundle;"
        // becomes "Landroid.os.Bundle". A null name throws.
        String name = this.representedClassName.substring(Math.max(this.representedClassName.lastIndexOf('/'), this.representedClassName.lastIndexOf('$')) + 1);
        return name.endsWith(";") ? name.substring(0, name.length() - 1) : name;
    }

    @Override
    public HeapElement copy() {
        return new HeapClass(this);
    }

    @Override
    public String toString() {
        return String.format("class_%s-represented_class_idx=%s-represented_class_name=\"%s\"", super.toString(),
                this.represented_class_idx == NO_CLASS_IDX ? "?" : String.format("%#x", this.represented_class_idx),
                this.representedClassName);
    }

    public void simulated_getSimpleName(final Apk apk, final Options options, final State sigma, final int[] params) {
        // Each call inserts a new HeapString into the heap, so repeated calls give distinct
        // references with equal contents.
        final HeapString s = new HeapString(this.getSimpleName());
        final Value v = new ValueReferencePrimitive(sigma.insertHeapElement(s), s);
        sigma.setMethodResult(v);
        options.getPrinter().printIfVerbose(" -- ok");
    }

}

/*
 * General heap object whose instance fields are stored in a map keyed by field index. The
 * activity, bundle, class, log, string and view types extend it and inherit its field access,
 * copying and getClass simulation.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

import java.util.HashMap;
import java.util.Map;

public class HeapObject extends HeapElement {

	private Map<Integer, Value> fields;
	
	public HeapObject(final long class_idx, final String typeName) {
		super(class_idx, typeName);
		this.fields = new HashMap<Integer, Value>();
	}

	public HeapObject(final String typeName) {
		super(typeName);
		this.fields = new HashMap<Integer, Value>();
	}

	public HeapObject(HeapObject object) {
		super(object);
		// The map is duplicated, so setting a field on the copy leaves the source unchanged, while
		// the Value objects themselves are shared.
		this.fields = new HashMap<Integer, Value>(object.fields);
	}

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapObject) {
            HeapObject ho = (HeapObject) o;
            return this.fields.equals(ho.fields) && super.equals(ho);
        } else return false;
    }

	@Override
	public Value get(final int field_idx) {
		// An index that was never set yields null.
		return this.fields.get(field_idx);
	}

	@Override
	public void set(final int field_idx, final Value v) {
		this.fields.put(field_idx, v);
	}

    @Override
    public HeapElement copy() {
        return new HeapObject(this);
    }

	@Override
	public String toString() {
        final long class_idx = getClassIdx();
		return String.format("obj(class_idx=%s,typeName=\"%s\",fields=%s)",
							 class_idx == NO_CLASS_IDX ? "?" : String.format("%#x", class_idx),
							 getTypeName(),
							 this.fields);
	}

    public void simulated_getClass(final Apk apk, final Options options, final State sigma, final int[] params) {
        // A fresh HeapClass naming this object's type, without a class index, is inserted on every
        // call, so two calls return references to different heap elements.
        final HeapElement e = new HeapClass(this.getTypeName());
        final Value v_e = new ValueReferencePrimitive(sigma.insertHeapElement(e), e);
        sigma.setMethodResult(v_e);
        options.getPrinter().printIfVerbose(" -- ok");
    }
	
}

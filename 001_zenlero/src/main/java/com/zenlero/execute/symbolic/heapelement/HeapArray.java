/*
 * Represents an array allocation on the symbolic heap, keeping only the type index and name held
 * by HeapElement; copy returns a new HeapArray built from the same index and name.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.execute.symbolic.value.Value;

public class HeapArray extends HeapElement {

	public HeapArray(final long type_idx, final String typeName) {
		super(type_idx, typeName);
	}

	public HeapArray(final String typeName) {
		super(typeName);
	}

	public HeapArray(HeapArray heapArray) {
		super(heapArray);
	}

	@Override
	public Value get(final int index) {
		return null;
	}

	@Override
	public void set(final int index, final Value v) {
	}

    @Override
    public HeapElement copy() {
        return new HeapArray(this);
    }

}

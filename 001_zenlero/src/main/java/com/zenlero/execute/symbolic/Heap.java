/*
 * Stores heap elements in a growable array addressed by 1-based locations. insert appends an
 * element and returns its location, and get reads one back. Copying duplicates each element
 * through its copy method, so a copied heap can change independently of the source.
 */
package com.zenlero.execute.symbolic;

import com.zenlero.execute.symbolic.heapelement.HeapElement;

public class Heap {
	private HeapElement[] content;
	private int current;
	private static final int MIN_SIZE = 1024;
	
	public Heap() {
		content = new HeapElement[MIN_SIZE];
		current = 0;
	}
	
	public Heap(Heap mu) {
		if (mu == null) {
			throw new IllegalArgumentException("cannot copy a null heap");
		}
		this.content = new HeapElement[mu.content.length];
		for (int i=0; i<content.length; i++) {
			HeapElement element = mu.content[i];
			this.content[i] = element == null ? null : element.copy();
		}
		this.current = mu.current;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Heap) {
			Heap obj = (Heap) o;
			if (current != obj.current) {
				return false;
			}
			int len = content.length;
			if (len!=obj.content.length) {
				return false;
			}
			for (int i=0; i<len; i++) {
				if (content[i] == null ? obj.content[i] != null : !content[i].equals(obj.content[i])) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	public HeapElement get(int location) {
		// Location 0 and negative locations are rejected; location n lives in slot n-1.
		if (location <= 0 || location > content.length) {
			throw new IllegalArgumentException(String.format("location %d out of memory bounds",location));
		}
		return content[location-1];
	}
	
	public int insert(HeapElement element) {
		int len = content.length;
		// When every slot is used, the array grows by MIN_SIZE: the 1025th insert copies 1024
		// elements into a 2048-slot array.
		if (len <= current) {
			HeapElement[] temp = new HeapElement[len + MIN_SIZE];
			for (int i=0; i<len; i++) {
				temp[i] = content[i];
			}
			content = temp;
		}
		content[current] = element;
		// Returns current after the increment, which is the slot index plus one: the first insert
		// fills slot 0 and returns 1.
		return ++current;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("mem[");
		int n = content.length;
		for (int i=0; i<n; i++) {
			HeapElement e;
			if ((e=content[i]) == null) {
				break;
			} else {
				if (i>0) {
					sb.append(", ");
				}
				sb.append(String.format("%d:%s", i+1, e));
			}
		}
		sb.append("]");
		return sb.toString();
	}
}

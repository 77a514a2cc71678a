package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * Base class for representing an item of a dex file
 * 
 *
 */
public abstract class Item implements Comparable<Item> {
	
	/**
	 * Offset in the dex file
	 */
	private final long offset;
	
	/**
	 * Constructs an Item which is read from the DexInputStream
	 * This Item is aligned first, the offset of an Item is already aligned 
	 * 
	 * @param dexfile The DexInputStream wrapping up the dex file
	 * @throws IOException if an I/O error occurs
	 */
	protected Item(DexInputStream dexfile) throws IOException {		
		this.offset = dexfile.align(this.getAlignment());
	}
	
	/**
	 * Constructs an item with an offset already set.
	 * @param offset the position of the Item in the dex file.
	 */
	public Item(long offset) {
		this.offset = offset;
	}
	
	/**
	 * Copies the content of <code>item</code>
	 * 
	 * @param item the <code>Item</code> to copy
	 * @throws IllegalArgumentException if <code>item == null</code>
	 */
	protected Item(Item item) {
		if (item == null)
			throw new IllegalArgumentException("cannot copy a null item");
		this.offset = item.offset;
	}

	/**
	 * Returns the offset of this item in the INPUTSTREAM file
	 * 
	 * @return Offset in the INPUTSTREAM file
	 */
	public long getOffset() {
		return offset;
	}
	
	/**
	 * Returns the number of bytes that this item contains
	 * 
	 * @return the number of bytes to read from the INPUTSTREAM file
	 */
	public abstract long getNumberOfBytes();
	
	/**
	 * Returns the alignment for item (in bytes)
	 * 
	 * @return the alignment for item (in bytes)
	 */
	public abstract int getAlignment();
	
	@Override
	public int hashCode() {
		long sum = offset + this.getNumberOfBytes();
	    return (int)((sum*(sum+1)/2) + getNumberOfBytes());

	}
	@Override
	public boolean equals(Object o){
		if (o instanceof Item) {
			Item otherItem = (Item) o;
			if (this.offset == otherItem.offset && this.getNumberOfBytes() == otherItem.getNumberOfBytes()
					&& this.equalsFields(otherItem))
				return true;
		}
		return false;
	}
	
	/**
	 * Compares the fields of this item with this <code>item</code>
	 * Both items must be the same class type
	 * 
	 * @param item the <code>Item</code> to compare with
	 * @return true if both items have the same content, otherwise false
	 */
	public abstract boolean equalsFields(Item item);

	/**
	 * Compares this item with the specified item for order.  Returns a
     * negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified item.
     */
	@Override
	public int compareTo(Item i) {
	    if (this.getOffset() < i.getOffset()) return -1;
	    else if (this.getOffset() == i.getOffset()) return (int)(this.getNumberOfBytes() - i.getNumberOfBytes());
	    else return 1;
	}
	
	/**
	 * Returns the name of this item
	 * 
	 * @return a string containing the name of this Item in capital letters with spaces
	 */
	public String getName() {
		return "ITEM";
	}
	
	@Override
	public String toString() {
		return String.format("%s{offset=%d,#bytes=%d}%s", this.getName(), offset, this.getNumberOfBytes(), this.toStringFields());
	}
	
	/**
	 * Returns a string of the fields content of this item
	 * 
	 * @return a string containing the content of the items.
	 */
	public abstract String toStringFields();
}

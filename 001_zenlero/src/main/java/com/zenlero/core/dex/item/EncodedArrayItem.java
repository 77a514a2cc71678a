package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.EncodedArray;

import java.io.IOException;

/**
 * Encoded array item (in data area)
 * 
 */
public class EncodedArrayItem extends Item {
	private final EncodedArray value;

	/**
	 * Constructor for {@link EncodedArrayItem}
	 * {@link DataElement} expects {@link DexInputStream} to read from
	 * 
	 * @param dexfile
	 *            {@link DexInputStream} to read from
	 * @throws IOException
	 *             if there is a read failure
	 */
	public EncodedArrayItem(final DexInputStream dexfile) throws IOException {
		super(dexfile);
		this.value = new EncodedArray(dexfile);
	}

	public EncodedArrayItem(EncodedArray value, long offset) {
		super(offset);
		this.value = value;
	}

	/**
	 * Compares fields of given {@link Item} and this
	 * 
	 * @param item
	 *            {@link Item} to compare to
	 * @return true if items are equal, false otherwise
	 */
	public boolean equalsFields(final Item item) {
		if (item instanceof EncodedArrayItem) {
			final EncodedArrayItem otherItem = (EncodedArrayItem) item;
			return this.value.equals(otherItem.value);
		}
		return false;
	}

	/**
	 * Returns the value
	 * 
	 * @return the value
	 */
	public EncodedArray getValue() {
		return this.value;
	}

	/**
	 * Returns number of bytes for the given {@link DataElement}
	 * 
	 * @return number of bytes for the given {@link DataElement}
	 */
	public long getNumberOfBytes() {
		return this.value.getNumberOfBytes();
	}

	/**
	 * Returns alignment for given {@link DataElement}
	 * 
	 * @return alignment for given {@link DataElement}
	 */
	public int getAlignment() {
		return 1;
	}

	/**
	 * Returns name for given {@link DataElement}
	 * 
	 * @return name for given {@link DataElement}
	 */
	public String getName() {
		return "ENCODED_ARRAY_ITEM";
	}

	/**
	 * Returns formatted list of fields found in given {@link DataElement}
	 * 
	 * @return formatted list of fields found in given {@link DataElement}
	 */
	public String toStringFields() {
		return String.format("(value=%s)", this.value);
	}
}

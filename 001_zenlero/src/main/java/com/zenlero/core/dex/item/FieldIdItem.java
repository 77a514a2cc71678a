package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * Field id item
 * 
 */
public class FieldIdItem extends Item {
	private final int class_idx;
	private final int type_idx;
	private final long name_idx;

	/**
	 * Constructor for {@link FieldIdItem}
	 * {@link DataElement} expects {@link DexInputStream} to read from
	 * 
	 * @param dexfile
	 *            {@link DexInputStream} to read from
	 * @throws IOException
	 *             if there is a read failure
	 */
	public FieldIdItem(final DexInputStream dexfile) throws IOException {
		super(dexfile);
		this.class_idx = dexfile.read_ushort();
		this.type_idx = dexfile.read_ushort();
		this.name_idx = dexfile.read_uint();
	}

	public FieldIdItem(int class_idx, int type_idx, long name_idx, long offset) {
		super(offset);

		this.class_idx = class_idx;
		this.type_idx = type_idx;
		this.name_idx = name_idx;
	}

	/**
	 * Compares fields of given {@link Item} and this
	 * 
	 * @param item
	 *            {@link Item} to compare to
	 * @return true if items are equal, false otherwise
	 */
	public boolean equalsFields(final Item item) {
		if (item instanceof FieldIdItem) {
			final FieldIdItem otherItem = (FieldIdItem) item;
			if (this.class_idx == otherItem.class_idx
					&& this.type_idx == otherItem.type_idx
					&& this.name_idx == otherItem.name_idx) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns class idx
	 * 
	 * @return class idx
	 */
	public int getClassIdx() {
		return this.class_idx;
	}

	/**
	 * Returns type idx
	 * 
	 * @return type idx
	 */
	public int getTypeIdx() {
		return this.type_idx;
	}

	/**
	 * Returns name idx
	 * 
	 * @return name idx
	 */
	public long getNameIdx() {
		return this.name_idx;
	}

	/**
	 * Returns number of bytes for the given {@link DataElement}
	 * 
	 * @return number of bytes for the given {@link DataElement}
	 */
	public long getNumberOfBytes() {
		return 8L;
	}

	/**
	 * Returns alignment for given {@link DataElement}
	 * 
	 * @return alignment for given {@link DataElement}
	 */
	public int getAlignment() {
		return 4;
	}

	/**
	 * Returns name for given {@link DataElement}
	 * 
	 * @return name for given {@link DataElement}
	 */
	public String getName() {
		return "FIELD_ID_ITEM";
	}

	/**
	 * Returns formatted list of fields found in given {@link DataElement}
	 * 
	 * @return formatted list of fields found in given {@link DataElement}
	 */
	public String toStringFields() {
		return String.format("(class_idx=%d,type_idx=%d,name_idx=%d)",
				this.class_idx, this.type_idx, this.name_idx);
	}
}

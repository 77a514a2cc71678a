package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * The TypeIdItem class represents an item of type type_id_item
 * 
 */
public class TypeIdItem extends Item {

	/*
     * name: descriptor_idx
     *   type: (uint index)
     *   value: <unknown>
     *   description: index into the string_ids list for the descriptor string of this type.
     *   The string must conform to the syntax for TypeDescriptor
	 */
	private final long descriptor_idx;

	/**
	 * Constructs a type_id_item using the dex file
	 * 
	 * @param dexfile the stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public TypeIdItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		descriptor_idx = dexfile.read_uint();
	}
	
	/**
	 * Constructs a type_id_item using all args
	 * 
	 * @param descriptor_idx the descriptor_idx field
	 * @param offset the offset of the item
	 */
	public TypeIdItem(long descriptor_idx, long offset) {
		super(offset);
		this.descriptor_idx = descriptor_idx;
	}
	
	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof TypeIdItem){
			TypeIdItem otherItem = (TypeIdItem) item;
			if (this.descriptor_idx == otherItem.descriptor_idx)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the descriptor_idx of this item
	 * This value is an index into the string_ids list for the descriptor string of this type
	 * 
	 * @return the descriptor_idx of this item
	 */
	public long getDescriptorIdx() {
		return descriptor_idx;
	}

	/***
	 * Returns the total number of bytes of the dex file that this type_id_item represents
	 * 
	 * @return the total number of bytes of the dex file that this type_id_item represents
	 */
	@Override
	public long getNumberOfBytes() {
		return 4;
	}
	
	@Override
	public int getAlignment() {
		return 4;
	}

	@Override
	public String getName() {
		return "TYPE_ID_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(descriptor_idx=%d)", descriptor_idx);
	}

}

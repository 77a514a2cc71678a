package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * The StringIdItem class represents an item of type string_id_item
 * 
 */
public class StringIdItem extends Item {

	/*
     * name: string_data_off
     *   type: uint offset
     *   value: <unknown>
     *   description: offset from the start of the file to the string data for this item.
     *   The offset, should be to a location in the data section, and the instance_of_string_data_item there should be in the format specified by
	 * the "String Data Format"
	 */
	private final long string_data_off;

	/**
	 * Constructs a <code>string_id_item</code> using the dex file
	 * 
	 * @param dexfile the stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public StringIdItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		string_data_off = dexfile.read_uint();
	}
	
	/**
	 * Constructs a string_id_item using all args
	 * 
	 * @param string_data_off the string_data_off field
	 * @param offset the offset of the item
	 */
	public StringIdItem(long string_data_off, long offset) {
		super(offset);
		this.string_data_off = string_data_off;
	}
	
	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof StringIdItem){
			StringIdItem otherItem = (StringIdItem) item;
			if (this.string_data_off == otherItem.string_data_off)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the string_data_off of this item
	 * This value is the offset from the start of the file to the string data for this item.
	 * The offset, should be to a location in the data section, and the instance_of_string_data_item there should be in the format specified by
	 * the "String Data Format"
	 * 
	 * @return the string_data_off of this item
	 */
	public long getStringDataOff() {
		return string_data_off;
	}

	/***
	 * Returns the total number of bytes of the dex file that this string_Id_item represents in the file
	 * 
	 * @return the total number of bytes of the dex file that this string_Id_item represents in the file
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
		return "STRING_ID_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(string_data_off=%d)", string_data_off);
	}

}

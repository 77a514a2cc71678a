package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * The <code>ProtoIdItem</code> class represents an item of type proto_id_item
 * 
 */
public class ProtoIdItem extends Item {
	/*
     * name: shorty_idx
     *   type: uint index
     *   value: <unknown>
     *   description: index into the string_ids list for the short-form descriptor string of this prototype
	 */
	private final long shorty_idx;
	
	/*
     * name: return_type_idx
     *   type: uint index
     *   value: <unknown>
     *   description: index into the type_ids list for the return type of this prototype
	 */
	private final long return_type_idx;
	
	/*
     * name: parameters_off
     *   type: uint offset
     *   value: <unknown>
     *   description: offset from the start of the file to the list of parameter types for this prototype, or 0 if this prototype has no parameters.
     *                This offset, if non-zero, should be in the data section, and the data there should be in the format specified by the "type_list item"
	 */
	private final long parameters_off;

	/**
	 * Constructs a proto_id_item using the dex file
	 * 
	 * @param dexfile the stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public ProtoIdItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		shorty_idx = dexfile.read_uint();
		return_type_idx = dexfile.read_uint();
		parameters_off = dexfile.read_uint();
	}
	
	/**
	 * Constructs a proto_id_item using all args
	 * 
	 * @param shorty_idx the shorty_idx field
	 * @param return_type_idx the return_type_idx field
	 * @param parameters_off the parameters_off field
	 * @param offset the offset of the item
	 */
	public ProtoIdItem(long shorty_idx, long return_type_idx, long parameters_off, long offset) {
		super(offset);
		this.shorty_idx = shorty_idx;
		this.return_type_idx = return_type_idx;
		this.parameters_off = parameters_off;
	}
	
	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof ProtoIdItem){
			ProtoIdItem otherItem = (ProtoIdItem) item;
			if (this.shorty_idx == otherItem.shorty_idx  && this.return_type_idx == otherItem.return_type_idx && this.parameters_off == otherItem.parameters_off)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the shorty_idx of this item
	 * This value is an index into the string_ids list for the short-form descriptor string of this prototype
	 * 
	 * @return the shorty_idx of this item
	 */
	public long getShortyIdx(){
		return this.shorty_idx;
	}
	
	/**
	 * Returns the return_type_idx of this item
	 * This value is an index into the type_ids list for the return type of this prototype
	 * 
	 * @return the return_type_idx of this item
	 */
	public long getReturnTypeIdx(){
		return this.return_type_idx;
	}
	
	/**
	 * Returns the parameters_off of this item
	 * This value is an offset from the start of the file to the list of parameter types for this prototype
	 * 
	 * @return the parameters_off of this item
	 */
	public long getParametersOff(){
		return this.parameters_off;
	}

	/***
	 * Returns the total number of bytes of the dex file that this proto_id_item represents
	 * 
	 * @return the total number of bytes of the dex file that this proto_id_item represents
	 */
	@Override
	public long getNumberOfBytes() {
		return 12;
	}
	
	@Override
	public int getAlignment() {
		return 4;
	}
	
	@Override
	public String getName() {
		return "PROTO_ID_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(shorty_idx=%d,return_type_idx=%d,parameters_off=%d)", shorty_idx, return_type_idx, parameters_off);
	}
}

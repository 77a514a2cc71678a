package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

/**
 * The MethodIdItem class represents an item of type method_id_item
 * 
 */
public class MethodIdItem extends Item {
	/*
     * name: class_idx
     *   type: ushort
     *   value: <unknown>
     *   description: index into the type_ids list for the definer of this method
	 */
	private final int class_idx;
	
	/*
     * name: proto_idx
     *   type: ushort
     *   value: <unknown>
     *   description: index into the proto_ids list for the prototype of this method
	 */
	private final int proto_idx;
	
	/*
     * name: name_idx
     *   type: uint index
     *   value: <unknown>
     *   description: index into the string_ids list for the name of this method
	 */
	private final long name_idx;

	/**
	 * Constructs a method_id_item using the dex file
	 * 
	 * @param dexfile the stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public MethodIdItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		class_idx = dexfile.read_ushort();
		proto_idx = dexfile.read_ushort();
		name_idx = dexfile.read_uint();
	}
	
	/**
	 * Constructs a method_id_item using all args
	 * 
	 * @param class_idx the class_idx field
	 * @param proto_idx the proto_idx field
	 * @param name_idx the name_idx field
	 * @param offset the offset of the item
	 */
	public MethodIdItem(int class_idx, int proto_idx, long name_idx, long offset) {
		super(offset);
		this.class_idx = class_idx;
		this.proto_idx = proto_idx;
		this.name_idx = name_idx;
	}
	
	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof MethodIdItem){
			MethodIdItem otherItem = (MethodIdItem) item;
			if (this.class_idx == otherItem.class_idx  && this.proto_idx == otherItem.proto_idx && this.name_idx == otherItem.name_idx)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the signature of this item and <code>item</code> are equals.
	 * This method is useful for method overriding, they have the same signature but not (maybe) the same class_idx
	 * 
	 * @param item the method_id_item to compare with
	 * @return true if the signature of this item and <code>item</code> are equals, false otherwise
	 */
	public boolean equalsSignature(MethodIdItem item){
		if (this.proto_idx == item.proto_idx && this.name_idx == item.name_idx)
			return true;
		return false;
	}

	/**
	 * Returns the class_idx of this item
	 * This value is an index into the type_ids list for the definer of this method
	 * 
	 * @return the class_idx of this item
	 */
	public int getClassIdx() {
		return class_idx;
	}

	/**
	 * Returns the proto_idx of this item
	 * This value is an index into the proto_ids list for the prototype of this method
	 * 
	 * @return the proto_idx of this item
	 */
	public int getProtoIdx() {
		return proto_idx;
	}

	/**
	 * Returns the name_idx of this item
	 * This value is an index into the string_ids list for the name of this method
	 * 
	 * @return the name_idx of this item
	 */
	public long getNameIdx() {
		return name_idx;
	}

	/***
	 * Returns the total number of bytes of the dex file that this method_id_item represents
	 * 
	 * @return the total number of bytes of the dex file that this method_id_item represents
	 */
	@Override
	public long getNumberOfBytes() {
		return 8;
	}

	@Override
	public int getAlignment() {
		return 4;
	}
	
	@Override
	public String getName() {
		return "METHOD_ID_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(class_idx=%d,proto_idx=%d,name_idx=%d)", class_idx, proto_idx, name_idx);
	}
}

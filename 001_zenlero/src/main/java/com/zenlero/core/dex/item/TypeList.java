package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.TypeItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The TypeList class represents an item of type type_list
 * A list of TypeItem elements
 */
public class TypeList extends Item implements Iterable<TypeItem> {
	/*
	 * name: size type: uint value: <unknown> description: count of elements in the list
	 */
	private final long size;
	
	/*
	 * name: type_item.
	 * list elements: type_item.list type: type_item list[size] value: <unknown> description: elements of the list
	 */
	private final List<TypeItem> list;
	
	/*
	 * Total number of bytes of this list item
	 */
	private final long numberOfBytes;

	/**
	 * Construct an type_list from a dex file
	 * 
	 * @param dexfile DexInputStream of the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public TypeList(DexInputStream dexfile) throws IOException {
		super(dexfile);
		list = new ArrayList<TypeItem>();
		size = dexfile.read_uint();
		long n = 4;
		for (int i = 0; i < size; ++i) {
			TypeItem t = new TypeItem(dexfile);
			list.add(t);
			n += t.getNumberOfBytes();
		}
		numberOfBytes = n;
	}

	/**
	 * Constructs this class with given args
	 * 
	 * @param size number of elements
	 * @param items elements of the class
	 * @param offset the offset of this item
	 */
	public TypeList(long size, TypeItem[] items, long offset) {
		super(offset);
		this.list = new ArrayList<TypeItem>();
		this.size = size;
		long n = 4;
		for (int i = 0; i < items.length; ++i){
			this.list.add(items[i]);
			n += items[i].getNumberOfBytes();
		}
		numberOfBytes = n;
	}
	
	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof TypeList){
			TypeList otherList = (TypeList) item;
			if (this.size == otherList.size && this.list.equals(otherList.list))
				return true;
		}
		return false;
	}

	/**
	 * Returns the TypeItem object from the type_list's list
	 * 
	 * @param index index of the object
	 * @return the TypeItem object from the type_list's list
	 */
	public TypeItem get(int index) {
		return list.get(index);
	}

	/**
	 * Returns an iterator over the type items.
	 * 
	 * @return an iterator over type items.
	 */
	@Override
	public Iterator<TypeItem> iterator() {
		return list.iterator();
	}

	/**
	 * Returns the number of items
	 * 
	 * @return the number of items
	 */
	public long getSize() {
		return size;
	}

	/***
	 * Returns the total number of bytes of the dex file that the type_list represents
	 * 
	 * @return the total number of bytes of the dex file that the type_list represents
	 */
	@Override
	public long getNumberOfBytes() {
		return numberOfBytes;
	}
	
	@Override
	public int getAlignment() {
		return 4;
	}

	@Override
	public String getName() {
		return "TYPE_LIST";
	}

	@Override
	public String toStringFields() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("(size=%d,list=[", size));
		for (TypeItem item : list)
			sb.append(item.toString());
		sb.append("])");
		return sb.toString();
	}

}

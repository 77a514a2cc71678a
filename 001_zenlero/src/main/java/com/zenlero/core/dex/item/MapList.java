package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.MapItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MapList class represents an item of type map_list
 * This collection represents the entire structure of the dex file
 */
public class MapList extends Item implements Iterable<MapItem> {

	/*
	 * name: size type: uint value: <unknown> description: count of items in the list
	 */
	private final long size;

	/*
	 * name: map_item.
	 * list elements: map_item type: map_item[size] value: <unknown> description: elements of the list
	 */
	private final List<MapItem> list;
	
	/*
	 * Total number of bytes of this list item
	 */
	private final long numberOfBytes;

	/**
	 * Construct a map_list collection from a dex file
	 * 
	 * @param dexfile stream containing the dex file
	 * @throws IOException if an I/O error occurs
	 */
	public MapList(DexInputStream dexfile) throws IOException {
		super(dexfile);
		list = new ArrayList<MapItem>();
		size = dexfile.read_uint();
		long n = 4;
		for (int i = 0; i < size; ++i) {
			MapItem mi = new MapItem(dexfile);
			list.add(mi);
			n += mi.getNumberOfBytes();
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
	public MapList(long size, MapItem[] items, long offset) {
		super(offset);
		this.list = new ArrayList<MapItem>();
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
		if (item instanceof MapList){
			MapList otherList = (MapList) item;
			if (this.size == otherList.size && this.list.equals(otherList.list))
				return true;
		}
		return false;
	}

	/**
	 * Returns the MapItem object from the MapList's list
	 * 
	 * @param index index of the object
	 * @return the MapItem object from the MapList's list
	 */
	public MapItem get(int index) {
		return list.get(index);
	}

	/**
	 * Returns an iterator over the map items.
	 * 
	 * @return an iterator over map items.
	 */
	@Override
	public Iterator<MapItem> iterator() {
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
	 * Returns the total number of bytes of the dex file that this MapList represents
	 * 
	 * @return the total number of bytes of the dex file that this MapList represents
	 */
	@Override
	public long getNumberOfBytes() {
		return numberOfBytes;
	}
	
	@Override
	public int getAlignment() {
		return 4;
	}
	
	/**
	 * Returns the MapItem containing the type specified
	 * For getting the type as a string see method <code>MapItem.getTypeMapItem(value).equals(type)</code>
	 *  
	 * @param type the name of the type that we look for
	 * @return MapItem containing the type specified, null otherwise
	 */
	public MapItem getItemWithType(String type) {
		for (MapItem mi : list) {
			if (MapItem.getTypeMapItem(mi.getType()).equals(type))
				return mi;
		}
		return null;
	}
	
	@Override
	public String getName() {
		return "MAP_LIST";
	}

	@Override
	public String toStringFields() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("(size=%d,list=[", size));
		for (MapItem item : list)
			sb.append(item.toString());
		sb.append("])");
		return sb.toString();
	}

}

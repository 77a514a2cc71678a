/*
 * Reads one entry of the dex map list: a 16-bit type code, a 16-bit unused field, an item count
 * and a section offset, in that order, for a fixed 12 bytes. The static table turns a type code
 * into its constant name, both for callers through getTypeMapItem and for this entry's
 * toStringFields. Equality compares all four stored values.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapItem
extends Item
{

	private final static Map<Integer, String> TYPE_MAP_ITEM = new HashMap<Integer, String>();
	static
	{
		TYPE_MAP_ITEM.put(0x0000, "TYPE_HEADER_ITEM");
		TYPE_MAP_ITEM.put(0x0001, "TYPE_STRING_ID_ITEM");
		TYPE_MAP_ITEM.put(0x0002, "TYPE_TYPE_ID_ITEM");
		TYPE_MAP_ITEM.put(0x0003, "TYPE_PROTO_ID_ITEM");
		TYPE_MAP_ITEM.put(0x0004, "TYPE_FIELD_ID_ITEM");
		TYPE_MAP_ITEM.put(0x0005, "TYPE_METHOD_ID_ITEM");
		TYPE_MAP_ITEM.put(0x0006, "TYPE_CLASS_DEF_ITEM");
		TYPE_MAP_ITEM.put(0x1000, "TYPE_MAP_LIST");
		TYPE_MAP_ITEM.put(0x1001, "TYPE_TYPE_LIST");
		TYPE_MAP_ITEM.put(0x1002, "TYPE_ANNOTATION_SET_REF_LIST");
		TYPE_MAP_ITEM.put(0x1003, "TYPE_ANNOTATION_SET_ITEM");
		TYPE_MAP_ITEM.put(0x2000, "TYPE_CLASS_DATA_ITEM");
		TYPE_MAP_ITEM.put(0x2001, "TYPE_CODE_ITEM");
		TYPE_MAP_ITEM.put(0x2002, "TYPE_STRING_DATA_ITEM");
		TYPE_MAP_ITEM.put(0x2003, "TYPE_DEBUG_INFO_ITEM");
		TYPE_MAP_ITEM.put(0x2004, "TYPE_ANNOTATION_ITEM");
		TYPE_MAP_ITEM.put(0x2005, "TYPE_ENCODED_ARRAY_ITEM");
		TYPE_MAP_ITEM.put(0x2006, "TYPE_ANNOTATIONS_DIRECTORY_ITEM");
		
	}

	/**
	 * Returns null for a code that is not in the table, as HashMap.get does.
	 */
	public static String getTypeMapItem(int i)
	{
		return TYPE_MAP_ITEM.get(i); 
	}
	
	private final int type, unused;
	/**
	 * offsetField is the offset read from inside the entry, which is separate from the position of
	 * the entry itself that is handed to the superclass.
	 */
	private final long size, offsetField;
	
	public MapItem(DexInputStream dexfile)
	throws IOException
	{
		super(dexfile);
		type = dexfile.read_ushort();
		// This field is read even though it is unused, so that the two uint fields after it start
		// at the right position.
		unused = dexfile.read_ushort();
		size = dexfile.read_uint();
		offsetField = dexfile.read_uint();
	}
	
	public MapItem(int type, int unused, long size, long offsetField, long offset)
	{
		super(offset);
		this.type = type;
		this.unused = unused;
		this.size = size;
		this.offsetField = offsetField;
	}

	@Override
	public boolean equalsFields(Item item)
	{
		if(item instanceof MapItem)
		{
			MapItem otherItem = (MapItem) item;
			if(type == otherItem.type && unused == otherItem.unused && size == otherItem.size && offsetField == otherItem.offsetField)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public int getType()
	{
		return type;
	}

	public String getTypeConstant()
	{
		return TYPE_MAP_ITEM.get(type);
	}

	public int getUnused()
	{
		return unused;
	}

	public long getSize()
	{
		return size;
	}

	public long getOffsetField()
	{
		return offsetField;
	}

	@Override
	public long getNumberOfBytes()
	{
		// 2 + 2 + 4 + 4 bytes for the four fields.
		return 12;
	}
	
	@Override
	public int getAlignment()
	{
		return 1;
	}
	
	@Override
	public String getName()
	{
		return "MAP_ITEM";
	}

	@Override
	public String toStringFields()
	{
		// An unknown type code prints as null here.
		return String.format("(type=%s,unused=%d,size=%d,offset=%d)", getTypeConstant(), unused, size, offsetField);
	}
}

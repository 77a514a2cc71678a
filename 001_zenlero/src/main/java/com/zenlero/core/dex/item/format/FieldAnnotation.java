/*
 * Reads one field-annotation pair: a field index and an offset to its annotations, as two unsigned
 * 32-bit values in that order, or takes both from the caller together with an item offset. Both
 * values are held as long.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class FieldAnnotation
extends Item
{

	private final long field_idx, annotations_off;

	public FieldAnnotation(DexInputStream dexfile)
	throws IOException
	{
		super(dexfile);
		field_idx = dexfile.read_uint();
		annotations_off = dexfile.read_uint();
	}
	
	public FieldAnnotation(long field_idx, long annotations_off, long offset)
	{
		super(offset);
		this.field_idx = field_idx;
		this.annotations_off = annotations_off;
	}
	
	@Override
	public boolean equalsFields(Item item)
	{
		if(item instanceof FieldAnnotation)
		{
			FieldAnnotation otherItem = (FieldAnnotation) item;
			// Only the two stored values are compared, not the item's own position.
			if(field_idx == otherItem.field_idx && annotations_off == otherItem.annotations_off)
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
	
	public long getFieldIdx()
	{
		return field_idx;
	}

	public long getAnnotationsOff()
	{
		return annotations_off;
	}

	@Override
	public long getNumberOfBytes()
	{
		// Two 4-byte fields make the size a fixed 8, whatever their values.
		return 8;
	}
	
	@Override
	public int getAlignment()
	{
		return 1;
	}
	
	@Override
	public String getName()
	{
		return "FIELD_ANNOTATION";
	}

	@Override
	public String toStringFields()
	{
		return String.format("(field_idx=%d,annotations_off=%d)", field_idx, annotations_off);
	}

}

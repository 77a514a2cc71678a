/*
 * Reads one method-annotation pair: a method index followed by an offset to its annotations, each
 * an unsigned 32-bit value, or stores values given by the caller along with the item offset. The
 * size is fixed, and equality compares only the two stored values.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class MethodAnnotation
extends Item
{

	private final long method_idx, annotations_off;

	public MethodAnnotation(DexInputStream dexfile)
	throws IOException
	{
		super(dexfile);
		// The index comes first and the offset second; reading them in the other order would swap
		// the fields.
		method_idx = dexfile.read_uint();
		annotations_off = dexfile.read_uint();
	}
	
	public MethodAnnotation(long method_idx, long annotations_off, long offset)
	{
		super(offset);
		this.method_idx = method_idx;
		this.annotations_off = annotations_off;
	}

	@Override
	public boolean equalsFields(Item item)
	{
		if(item instanceof MethodAnnotation)
		{
			MethodAnnotation otherItem = (MethodAnnotation) item;
			if(method_idx == otherItem.method_idx && annotations_off == otherItem.annotations_off)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public long getMethodIdx()
	{
		return method_idx;
	}

	public long getAnnotationsOff()
	{
		return annotations_off;
	}

	@Override
	public long getNumberOfBytes()
	{
		// Two 4-byte values, so every entry is 8 bytes.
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
		return "METHOD_ANNOTATION";
	}

	@Override
	public String toStringFields()
	{
		return String.format("(method_idx=%d,annotations_off=%d)", method_idx, annotations_off);
	}
}

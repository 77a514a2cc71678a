/*
 * Holds one catch clause entry: an exception type index and the handler's bytecode address, read
 * in that order as two unsigned LEB128 values or supplied directly with an offset. Its byte length
 * is the sum of the two encodings, and equality compares only those two values.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class EncodedTypeAddrPair
extends Item
{

	private final UnsignedLEB128 type_idx, addr;
	
	public EncodedTypeAddrPair(DexInputStream dexfile)
	throws IOException
	{
		super(dexfile);
		type_idx = new UnsignedLEB128(dexfile);
		addr = new UnsignedLEB128(dexfile);
	}
	
	public EncodedTypeAddrPair(UnsignedLEB128 type_idx, UnsignedLEB128 addr, long offset)
	{
		super(offset);
		this.type_idx = type_idx;
		this.addr = addr;
	}

	@Override
	public boolean equalsFields(Item item)
	{
		if(item instanceof EncodedTypeAddrPair)
		{
			EncodedTypeAddrPair otherItem = (EncodedTypeAddrPair) item;
			// The offset passed to the constructor does not affect equality, so pairs read at
			// different positions can compare equal.
			if(type_idx.equals(otherItem.type_idx) && addr.equals(otherItem.addr))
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

	/**
	 * get the index into <code>type_id_item</code> of encoded exception type
	 *
	 * @return the type index
	 */
	public UnsignedLEB128 getTypeIdx() {
		return type_idx;
	}

	/**
	 * get bytecode address of associated exception handler
	 * 
	 * @return the handler address
	 */
	public UnsignedLEB128 getAddr()
	{
		return addr;
	}

	@Override
	public long getNumberOfBytes()
	{
		// For example, two one-byte encodings make the pair 2 bytes long.
		return type_idx.getSize() + addr.getSize();
	}

	@Override
	public int getAlignment()
	{
		return 1;
	}

	@Override
	public String getName()
	{
		return "ENCODED_TYPE_ADDR_PAIR";
	}

	@Override
	public String toStringFields()
	{
		return String.format("(type_idx=%s,addr=%s)",type_idx,addr);
	}
}

/*
 * Reads one method entry of a class's method list: a delta-encoded method index, access flags and
 * a code offset, each as an unsigned LEB128 value. As with fields, the stream constructor adds the
 * delta to the previous entry's index and resolves the result through the Dex object's method
 * table. The part-wise constructor leaves the resolved item null. The flag table maps bits to
 * names for getAccessFlagsNames and toStringFields.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;
import com.zenlero.core.dex.item.MethodIdItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EncodedMethod
extends Item
{
	/**
	 * Some entries hold keywords and others keep their ACC_ constant names, and both forms appear
	 * in the output as given; 0x10000 and 0x20000 lie above the 16-bit range.
	 */
	private static final Map<Integer, String> ACC_METHODS;
	static
	{
		ACC_METHODS = new HashMap<>();
		ACC_METHODS.put(0x1,"public");
		ACC_METHODS.put(0x2,"private");
		ACC_METHODS.put(0x4,"protected");
		ACC_METHODS.put(0x8,"static");
		ACC_METHODS.put(0x10,"final");
		ACC_METHODS.put(0x20,"synchronized");
		ACC_METHODS.put(0x40,"ACC_BRIDGE");
		ACC_METHODS.put(0x80,"ACC_VARARGS");
		ACC_METHODS.put(0x100,"native");
		ACC_METHODS.put(0x400,"abstract");
		ACC_METHODS.put(0x800,"strict");
		ACC_METHODS.put(0x1000,"synthetic");
		ACC_METHODS.put(0x10000,"constructor");
		ACC_METHODS.put(0x20000,"ACC_DECLARED_SYNCHRONIZED");
	}

	private final UnsignedLEB128 method_idx_diff, access_flags, code_off;
	private final long method_idx;
	private final MethodIdItem method_id_item; //from the method_idx

	public EncodedMethod(DexInputStream dexfile, long prev_method_idx, Dex dex)
	throws IOException
	{
		super(dexfile);
		method_idx_diff = new UnsignedLEB128(dexfile);
		// With a previous index of 12 and a stored diff of 2, the method index is 14.
		method_idx = method_idx_diff.getValue() + prev_method_idx;
		access_flags = new UnsignedLEB128(dexfile);
		// The three values are read in this fixed order; reading them in any other order would
		// misparse every later byte.
		code_off = new UnsignedLEB128(dexfile);
		method_id_item = dex.getMethodIdItem((int)method_idx);
	}
	
	public EncodedMethod(UnsignedLEB128 method_idx_diff, long method_idx, UnsignedLEB128 access_flags, UnsignedLEB128 code_off, long offset)
	{
		super(offset);
		this.method_idx_diff = method_idx_diff;
		this.method_idx = method_idx;
		this.access_flags = access_flags;
		this.code_off = code_off;
		this.method_id_item = null;
	}
	
	public boolean equalsFields(Item item)
	{
		if(item instanceof EncodedMethod)
		{
			EncodedMethod otherMethod = (EncodedMethod) item;
			// The resolved MethodIdItem and the offset are not part of equality.
			if(this.method_idx_diff.equals(otherMethod.method_idx_diff) &&
			   this.method_idx == otherMethod.method_idx &&
			   this.access_flags.equals(otherMethod.access_flags) &&
			   this.code_off.equals(otherMethod.code_off))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	public UnsignedLEB128 getMethodIdxDiff()
	{
		return method_idx_diff;
	}
	
	public long getMethodIdx()
	{
		return method_idx;
	}
	
	public UnsignedLEB128 getAccessFlags()
	{
		return access_flags;
	}
	
	public String getAccessFlagsNames()
	{
		StringBuilder sb = new StringBuilder();
		Set<Map.Entry<Integer, String>> entries = ACC_METHODS.entrySet();
		int flags = access_flags.getValue();
		for(Map.Entry<Integer, String> entry:entries)
		{
			int k = entry.getKey();
			// Flags 0x10009 match public, static and constructor; the names are joined with single
			// spaces in HashMap iteration order.
			if((k & flags) == k)
			{
				sb.append(" ");
				sb.append(entry.getValue());
			}
		}
		if(sb.length() > 0)
			sb.deleteCharAt(0);
		return sb.toString();
	}

	public UnsignedLEB128 getCodeOff()
	{
		return code_off;
	}

	public MethodIdItem getMethodIdItem()
	{
		return method_id_item;
	}

	@Override
	public long getNumberOfBytes()
	{
		// Each of the three LEB128 values adds its own encoded length, so entries differ in size.
		return method_idx_diff.getSize() + access_flags.getSize() + code_off.getSize();
	}

	@Override
	public int getAlignment()
	{
		return 1;
	}

	@Override
	public String getName()
	{
		return "ENCODED_METHOD";
	}

	@Override
	public String toStringFields()
	{
		return String.format("(method_idx_diff=%s,method_idx=%d,access_flags=%s,access_flags_name=%s,code_off=%s)", method_idx_diff, method_idx, access_flags, getAccessFlagsNames(), code_off);
	}

}

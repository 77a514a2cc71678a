/*
 * Wraps one entry of a DEX type list, a single unsigned 16-bit type index, read from a
 * DexInputStream or given with an offset. The class supplies the Item size, alignment, name and
 * printing hooks.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class TypeItem extends Item {
	
	private final int type_idx;
	
	public TypeItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		type_idx = dexfile.read_ushort();
	}
	
	public TypeItem(int type_idx, long offset) {
		super(offset);
		this.type_idx = type_idx;
	}


	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof TypeItem) {
			return type_idx == ((TypeItem) item).type_idx;
		}
		return false;
	}
	
	public int getTypeIdx() {
		return type_idx;
	}

	@Override
	public long getNumberOfBytes() {
		// The entry is one ushort field, so it is 2 bytes long.
		return 2;
	}

	@Override
	public int getAlignment() {
		return 1;
	}

	@Override
	public String getName() {
		return "TYPE_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(type_idx=%d)",type_idx);
	}
}

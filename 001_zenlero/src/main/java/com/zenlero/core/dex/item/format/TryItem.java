/*
 * Holds one DEX try-block entry: the start address of the guarded code, how many code units it
 * covers and the offset of its handler. The values are read from a DexInputStream or given
 * directly, and the class supplies the Item size, alignment, name and printing hooks.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

public class TryItem extends Item {
	
	private final long start_addr;
	private final int insn_count;
	private final int handler_off;
	
	/**
	 * Field order follows the entry layout: a 4-byte start_addr, then two 2-byte values.
	 */
	public TryItem(DexInputStream dexfile) throws IOException {
		super(dexfile);
		start_addr = dexfile.read_uint();
		insn_count = dexfile.read_ushort();
		handler_off = dexfile.read_ushort();
	}
	
	public TryItem(long start_addr, int insn_count, int handler_off, long offset) {
		super(offset);
		this.start_addr = start_addr;
		this.insn_count = insn_count;
		this.handler_off = handler_off;
	}


	@Override
	public boolean equalsFields(Item item) {
		if (item instanceof TryItem) {
			TryItem other = (TryItem) item;
			return start_addr == other.start_addr && insn_count == other.insn_count && handler_off == other.handler_off;
		}
		return false;
	}
	
	public long getStartAddr() {
		return start_addr;
	}

	public int getInsnCount() {
		return insn_count;
	}

	public int getHandlerOff() {
		return handler_off;
	}

	@Override
	public long getNumberOfBytes() {
		// 4 bytes for start_addr plus 2 for insn_count plus 2 for handler_off gives 8.
		return 8;
	}

	@Override
	public int getAlignment() {
		return 1;
	}

	@Override
	public String getName() {
		return "TRY_ITEM";
	}

	@Override
	public String toStringFields() {
		return String.format("(start_addr=%d,insn_count=%d,handler_off=%d)",start_addr,insn_count,handler_off);
	}
}

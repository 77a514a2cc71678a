package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.format.EncodedCatchHandlerList;
import com.zenlero.core.dex.item.format.TryItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Code item (in data area)
 * 
 */
public class CodeItem extends Item implements Iterable<Instruction> {
	private final int registers_size;
	private final int ins_size;
	private final int outs_size;
	private final int tries_size;
	private final long debug_info_off;
	private final long insns_size;
	private final byte[] insns;
	private final int padding;
	private final List<TryItem> tries = new ArrayList<TryItem>();
	private final EncodedCatchHandlerList handlers;
	private final long numberOfBytes;
	private final List<Instruction> instructions = new ArrayList<Instruction>();
	private final Map<Integer, Instruction> positionToInstruction = new HashMap<Integer, Instruction>();

	/**
	 * Constructor for {@link CodeItem}
	 * {@link DataElement} expects {@link DexInputStream} to read from
	 * 
	 * @param dexfile
	 *            {@link DexInputStream} to read from
	 * @throws IOException
	 *             if there is a read failure
	 */
	public CodeItem(final DexInputStream dexfile) throws IOException {
		super(dexfile);

		this.registers_size = dexfile.read_ushort();
		this.ins_size = dexfile.read_ushort();
		this.outs_size = dexfile.read_ushort();
		this.tries_size = dexfile.read_ushort();
		this.debug_info_off = dexfile.read_uint();
		this.insns_size = dexfile.read_uint();
		long n = 16L;

		if (this.insns_size < 0 || this.insns_size > Integer.MAX_VALUE / 2) {
			throw new IOException("Invalid insns_size: " + this.insns_size);
		}
		this.insns = new byte[2 * (int) this.insns_size];
		dexfile.read(this.insns);
		n += insns.length;

		int padding = 0;
		EncodedCatchHandlerList handlers = null;
		if (this.tries_size > 0) {
			if (this.insns_size % 2 == 1) {
				padding = dexfile.read_ushort();
				n += 2;
			}
			for (int i = 0; i < this.tries_size; i++) {
				final TryItem t = new TryItem(dexfile);
				this.tries.add(t);
				n += t.getNumberOfBytes();
			}
			handlers = new EncodedCatchHandlerList(dexfile);
			n += handlers.getNumberOfBytes();
		}
		this.padding = padding;
		this.handlers = handlers;
		this.numberOfBytes = n;
		this.extractInstructions();
	}

	/**
	 * Constructor for {@link CodeItem}
	 * {@link DataElement} uses given values
	 * 
	 * @param registers_size
	 * @param ins_size
	 * @param outs_size
	 * @param tries_size
	 * @param debug_info_off
	 * @param insns_size
	 * @param insns
	 * @param padding
	 * @param tries
	 * @param handlers
	 * @param offset
	 *            offset
	 * @throws IOException
	 */
	public CodeItem(int registers_size, int ins_size, int outs_size,
			int tries_size, long debug_info_off, long insns_size,
			byte[] insns, int padding, TryItem[] tries,
			EncodedCatchHandlerList handlers, long offset) throws IOException {
		super(offset);

		this.registers_size = registers_size;
		this.ins_size = ins_size;
		this.outs_size = outs_size;
		this.tries_size = tries_size;
		this.debug_info_off = debug_info_off;
		this.insns_size = insns_size;
		long n = 16L;

		this.insns = new byte[insns.length];
		for (int i = 0; i < this.insns.length; i++) {
			this.insns[i] = insns[i];
		}
		n += insns.length;

		this.padding = padding;
		if (this.tries_size > 0 && this.insns_size % 2 == 1) {
			n += 2;
		}
		for (int i = 0; i < tries.length; i++) {
			this.tries.add(tries[i]);
			n += tries[i].getNumberOfBytes();
		}

		this.handlers = handlers;
		if (this.handlers != null) {
			n += this.handlers.getNumberOfBytes();
		}
		this.numberOfBytes = n;
		this.extractInstructions();
	}

	/**
	 * Creates {@link List} of {@link Instruction} for this codeItem
	 * 
	 * @throws IOException
	 *             if there is an error creating the {@link Instruction}s
	 */
	private void extractInstructions() throws IOException {
		final DexInputStream code = new DexInputStream(
				new ByteArrayInputStream(this.insns));
		int opcode = 0;
		int position = 0;
		while ((opcode = code.read()) != -1) {
			final Instruction ins = Instruction.getInstance(opcode, this,
					position, code);
			this.instructions.add(ins);
			this.positionToInstruction.put(position, ins);
			position += ins.getNbWords();
		}
	}

	/**
	 * Compares fields of given {@link Item} and this
	 * 
	 * @param item
	 *            {@link Item} to compare to
	 * @return true if items are equal, false otherwise
	 */
	public boolean equalsFields(final Item item) {
		if (item instanceof CodeItem) {
			final CodeItem otherItem = (CodeItem) item;
			if (this.registers_size == otherItem.registers_size
					&& this.ins_size == otherItem.ins_size
					&& this.outs_size == otherItem.outs_size
					&& this.tries_size == otherItem.tries_size
					&& this.debug_info_off == otherItem.debug_info_off
					&& this.insns_size == otherItem.insns_size
					&& this.insns.length == otherItem.insns.length
					&& this.padding == otherItem.padding
					&& this.tries.equals(otherItem.tries)
					&& (this.handlers == null ? otherItem.handlers == null
					: this.handlers.equals(otherItem.handlers))) {
				for (int i = 0; i < this.insns.length; i++) {
					if (this.insns[i] != otherItem.insns[i]) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns number of registers
	 * 
	 * @return number of registers
	 */
	public int getRegistersSize() {
		return this.registers_size;
	}

	/**
	 * Returns ins size
	 * 
	 * @return ins size
	 */
	public int getInsSize() {
		return this.ins_size;
	}

	/**
	 * Returns outs size
	 * 
	 * @return outs size
	 */
	public int getOutsSize() {
		return this.outs_size;
	}

	/**
	 * Returns {@link TryItem} at given index
	 * 
	 * @param index
	 *            index to return item at
	 * @return {@link TryItem} at given index
	 */
	public TryItem getTryItem(final int index) {
		return this.tries.get(index);
	}

	/**
	 * Returns tries size
	 * 
	 * @return tries size
	 */
	public int getTriesSize() {
		return this.tries_size;
	}

	/**
	 * Returns tries iterator
	 * 
	 * @return tries iterator
	 */
	public Iterator<TryItem> getTriesIterator() {
		return this.tries.iterator();
	}

	/**
	 * Returns debug info offset
	 * 
	 * @return debug info offset
	 */
	public long getDebugInfoOff() {
		return this.debug_info_off;
	}

	/**
	 * Returns byte at index
	 * 
	 * @param index
	 *            index to get byte from
	 * @return byte at index
	 */
	public byte getRaw(final int index) {
		return this.insns[index];
	}

	/**
	 * Returns instructions size
	 * 
	 * @return instructions size
	 */
	public long getInsnsSize() {
		return this.insns_size;
	}

	/**
	 * Returns padding (0 for no padding)
	 * 
	 * @return padding (0 for no padding)
	 */
	public int getPadding() {
		return this.padding;
	}

	/**
	 * Returns {@link EncodedCatchHandlerList} for this {@link CodeItem}
	 * 
	 * @return {@link EncodedCatchHandlerList}
	 */
	public EncodedCatchHandlerList getHandlers() {
		return this.handlers;
	}

	/**
	 * Returns {@link Instruction} at given index
	 * 
	 * @param position
	 *            to get instruction at
	 * @return {@link Instruction} at given index
	 */
	public Instruction getInstructionAtPosition(final int position) {
		return this.positionToInstruction.get(position);
	}

	/**
	 * Returns number of {@link Instruction}s for this {@link CodeItem}
	 * 
	 * @return number of {@link Instruction}s for this {@link CodeItem}
	 */
	public int getNumberOfInstructions() {
		return this.instructions.size();
	}

	/**
	 * Returns {@link Iterator} for the list of {@link Instruction} of this
	 * {@link CodeItem}
	 * 
	 * @return {@link Iterator} for the list of {@link Instruction} of this
	 *         {@link CodeItem}
	 */
	public Iterator<Instruction> iterator() {
		return this.instructions.iterator();
	}

	/**
	 * Returns number of bytes for the given {@link DataElement}
	 * 
	 * @return number of bytes for the given {@link DataElement}
	 */
	public long getNumberOfBytes() {
		return this.numberOfBytes;
	}

	/**
	 * Returns alignment for given {@link DataElement}
	 * 
	 * @return alignment for given {@link DataElement}
	 */
	public int getAlignment() {
		return 4;
	}

	/**
	 * Returns name for given {@link DataElement}
	 * 
	 * @return name for given {@link DataElement}
	 */
	public String getName() {
		return "CODE_ITEM";
	}

	/**
	 * Returns formatted list of fields found in given {@link DataElement}
	 * 
	 * @return formatted list of fields found in given {@link DataElement}
	 */
	public String toStringFields() {
		final StringBuilder sb = new StringBuilder();
		sb.append(String
				.format("\n\tregisters_size = %d\n\tins_size = %d\n\touts_size = %d\n\ttries_size = %d",
						this.registers_size, this.ins_size, this.outs_size,
						this.tries_size));
		sb.append(String
				.format("\n\tdebug_info_off = %d\n\tinsns_size = %d\n\tinsns = ",
						this.debug_info_off, this.insns_size));
		for (final byte b : this.insns) {
			sb.append(String.format("\\x%x", b));
		}
		sb.append(String.format("\n\tpadding = %d\n\ttries = [", this.padding));
		for (final TryItem item : this.tries) {
			sb.append(item.toString());
		}
		sb.append(String.format("]\n\thandlers = %s\n\n", this.handlers));
		for (final Instruction ins : this.instructions) {
			sb.append(String.format("\t%s\n", ins));
		}
		return sb.toString();
	}
}

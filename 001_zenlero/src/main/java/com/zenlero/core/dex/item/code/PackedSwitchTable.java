/*
 * Holds the payload of a packed switch: a first key and one target per consecutive key, read from
 * the code stream or built from given values. Its opcode is the fixed ident 0x0100, and its length
 * in 16-bit code units comes from the target count. equals compares position, length, ident, size,
 * first key and every target. Symbolic execution stops at it by marking the state a sink, and both
 * CLP translations throw IllegalStateException.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Packed switch table internal format.
 */
public class PackedSwitchTable extends Instruction {
	private final int ident;
	private final int size;
	private final int first_key;
	private final int[] targets;

	/**
	 * Read an instruction from raw binary.
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected PackedSwitchTable(CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(item, position);
		// The ident is set here, not read from the stream, so reading begins with the size field
		// at the stream's current position.
		this.ident = 0x0100;
		this.size = rawCode.read_ushort();
		this.first_key = rawCode.read_int();
		// One 32-bit target is read per counted entry. A size of 0 gives an empty array and reads
		// nothing more.
		this.targets = new int[this.size];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = rawCode.read_int();
		}
	}

	/**
	 * Build a table from raw values.
	 * @param ident
	 * @param size
	 * @param first_key
	 * @param targets
	 * @param position
	 */
	public PackedSwitchTable(int ident, int size, int first_key, int[] targets, int position) {
		super(null, position);
		this.ident = ident;
		this.size = size;
		this.first_key = first_key;
		// The array length comes from targets, while size is stored as passed. Copying element by
		// element means later changes to the caller's array do not reach this table.
		this.targets = new int[targets.length];
		for (int i = 0; i < this.targets.length; i++) {
			this.targets[i] = targets[i];
		}
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof PackedSwitchTable)) return false;
		PackedSwitchTable otherItem = (PackedSwitchTable) o;
		if (this.getPosition() != otherItem.getPosition()) return false;
		if(this.getNbWords() != otherItem.getNbWords()) return false;
		if((this.ident != otherItem.ident) || (this.size != otherItem.size) || (this.first_key != otherItem.first_key)) return false;
		if (this.targets.length != otherItem.targets.length) return false;
		for (int i = 0; i < this.targets.length; i++) {
			if (this.targets[i] != otherItem.targets[i]) return  false;
		}
		return true;
	}
	public int get(int i) {
		// Throws ArrayIndexOutOfBoundsException for any i outside 0 to targets.length - 1.
		return targets[i];
	}

	/**
	 * The ident of the PackedSwitchTable.
	 * @return ident
	 */
	public int getIdent(){
		return this.ident;
	}

	/**
	 * Successors size.
	 * @return size
	 */
	public int getSize(){
		return this.size;
	}

	/**
	 * FirstKey
	 * @return first_key
	 */
	public int getFirstKey(){
		return this.first_key;
	}

	@Override
	public int getOpcode() {
		return this.ident;
	}
	@Override
	public long getNbWords() {
		// One word each goes to ident and size, two to first_key and two to each target, so a size
		// of 3 gives 3*2 + 4 = 10 words.
		return this.size*2 + 4;
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		Printer printer = options.getPrinter();
		printer.printlnIfVerbose(sigma.showActivationStack());
		printer.printIfVerbose(this);
		printer.printIfVerbose(" -- this instruction is not handled yet");
		// The state is still returned in the list, now marked as a sink, so the path ends here.
		sigma.setSinkWithMessage(printer);
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}

	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		throw new IllegalStateException("this instruction is not handled yet");
	}
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		throw new IllegalStateException("this instruction is not handled yet");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("0x%x: PACKED-SWITCH TABLE" + " size = %d first_key = %d targets = ", this.getPosition(), this.size, this.first_key));
		// Each target is written as a backslash, an x and lowercase hex, with no separator between
		// targets. Targets 16 and 42 give \x10\x2a.
		for (int target: this.targets)
			sb.append(String.format("\\x%x", target));
		return sb.toString();
	}

	@Override
	public String toStringInDex(Dex dex) {
		return this.toString();
	}
}

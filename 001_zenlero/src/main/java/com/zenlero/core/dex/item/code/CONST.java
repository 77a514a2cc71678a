package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.StringDataItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.ValueRaw;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads a literal operand into a single register and falls through to the next instruction.
 */
public class CONST extends StandardInstruction {
	/**
	 * Constructor
	 * 
	 * @param opcode
	 *            An integer, the code of the current instruction
	 * @param arg
	 *            An integer, the low byte of the first word of the current
	 *            instruction
	 * @param item
	 *            A CodeItem, the code item that is associated to the current
	 *            instruction
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 * @param rawCode
	 *            A DexInputStream, the raw code associated to the current
	 *            instruction
	 */
	protected CONST(int opcode, int arg, CodeItem item, int position,
			DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Constructor
	 * 
	 * @param opcode
	 *            An integer, the code of the current instruction
	 * @param mnemonic
	 *            A String, the the mnemonic of the current instruction
	 * @param format
	 *            A String, the format of the current instruction
	 * @param destination
	 *            An integer, the destination of the constant
	 * @param constant
	 *            A long, the constant
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 */
	public CONST(int opcode, String mnemonic, String format, int destination,
			long constant, int position) throws IOException {
		// The constant is kept as a long, so a wide literal fits in the single operand slot.
		super(opcode, mnemonic, format, new int[] { destination },
				new long[] { constant }, position);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CONST && super.equals(o))
			return true;
		return false;
	}

	/**
	 * Gets the destination of the constant
	 * 
	 * @return An integer, the destination of the constant
	 */
	public int getDestination() {
		return getRegister(0);
	}

	/**
	 * Get the newly affected constant
	 * 
	 * @return A long, the constant to be affected
	 */
	public long getConstant() {
		return getOperand(0);
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		setUpBeforeRunning(apk, options, sigma);
		// affect the constant and move to next instruction
		if (!sigma.isSink()) {
			// The constant is stored as a ValueRaw as it is, with no conversion.
			sigma.setRegister(getDestination(), new ValueRaw(getConstant()));
			sigma.moveToNextInstruction();
		}
		options.getPrinter().printlnIfVerbose();
		// sigma is returned even when it is a sink, so the caller always gets exactly one state.
		nextStates.add(sigma);
		return nextStates;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		return toCLPArrayRule(apk,options);
	}

	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int dest = getDestination();
		String constraint = String.format("(assert (= OV%d %d))%s", dest, getConstant(), id(dest));
		rules.add(new CLPRule(getInputAtom(dest), constraint, new Atom[] { getSuccessor().getOutputAtom() }));
		return rules;
	}

	@Override
	public String toString() {
		// For opcodes 0x12 and 0x13 the operand is printed in decimal after the register.
		switch(getOpcode()) {
			case 0x12:
			case 0x13:
				return String.format("0x%x: %s v%d %d", getPosition(),
						getMnemonic(), getRegister(0), getOperand(0));
			default:
				return super.toString();
		}
	}

	@Override
	public String toStringInDex(Dex dex) {
		StringBuilder sb = new StringBuilder(toString());
		// For opcode 0x1a the constant is used as an index into the string ids, and the referenced
		// string is appended for display.
		if (getOpcode() == 0x1a) {
			long offset;
			StringDataItem string_data_item;
			String s;
			offset = dex.getStringIdItem((int) getConstant())
					.getStringDataOff();
			// The cast assumes a StringDataItem sits at that offset; anything else throws
			// ClassCastException.
			string_data_item = (StringDataItem) dex.getDataAtOffset(offset);
			s = string_data_item.getData();
			sb.append(" (string = \"");
			sb.append(s);
			sb.append("\")");
		}
		return sb.toString();
	}
}

package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Unconditional jump: reads no registers and has exactly one successor, the target.
 */
public class GOTO extends TargetInstruction {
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
	protected GOTO(int opcode, int arg, CodeItem item, int position,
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
	 * @param offset
	 *            An int, the signed int offset to the target
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 */
	public GOTO(int opcode, String mnemonic, String format, int offset,
			int position) throws IOException {
		// No registers. The offset is the only operand, and the target is derived from it.
		super(opcode, mnemonic, format, new int[0], new long[] { offset },
				position);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GOTO && super.equals(o))
			return true;
		return false;
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		setUpBeforeRunning(apk, options, sigma);
		// move to the instruction to jump
		if (!sigma.isSink())
			sigma.moveToInstructionAtPosition((int) getTarget());
		options.getPrinter().printlnIfVerbose();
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
		// The rule leads only to the targeted successor, never to the next instruction.
		rules.add(new CLPRule(getInputAtom(), id(), new Atom[] { getTargetedSuccessor().getOutputAtom() }));
		return rules;
	}
}

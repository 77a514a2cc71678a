/*
 * Models the Dalvik nop instruction for both analyses. run moves a symbolic state on by one
 * instruction. The two CLP translations share one method, which emits a single rule linking this
 * instruction's input atom to its successor's output atom.
 */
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
 * NOP instruction.
 */
public class NOP extends StandardInstruction {

	/**
	 * Construct an instruction from raw values.
	 * @param opcode
	 * @param arg
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected NOP(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Construct a new NOP.
	 * @param position
	 * @throws IOException
	 */
	public NOP(int position) throws IOException {
		// Opcode 0 in format 10x takes no registers and no operands.
		super(0, "nop", "10x", new int[] { }, new long[] { }, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof NOP)) return false;
		if (! super.equals(o)) return false;
		return true;
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		// Setup runs first because it can turn the state into a sink. A sink state is not moved
		// on, but it is still returned as the only element of the list.
		setUpBeforeRunning(apk, options, sigma);

		if (! sigma.isSink())
			sigma.moveToNextInstruction();

		options.getPrinter().printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}

	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		return  toCLPArrayRule(apk, options);
	}
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<>();
		// The constraint is only id(). Arithmetic instructions such as SUB put an SMT-LIB
		// assertion before their id text.
		rules.add(new CLPRule(getInputAtom(), id(),
				new Atom[] { getSuccessor().getOutputAtom() }));
		return rules;
	}
}

/*
 * Models return-void. run pops the current frame and marks the state a sink once no frame is left.
 * The CLP translation emits one head-only rule whose result argument is the constant void. Unlike
 * RETURN, it writes no register and does not consume a following MOVERESULT.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Return void instruction.
 */
public class RETURNVOID extends StandardInstruction {

	/**
	 * Construct an instruction from raw values.
	 * @param opcode
	 * @param arg
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected RETURNVOID(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Construct a new RETURNVOID.
	 * @param position
	 * @throws IOException
	 */
	public RETURNVOID(int position) throws IOException {
		// Opcode 0x0e in format 10x, with no registers or operands.
		super(0x0e, "return-void", "10x", new int[] { }, new long[] { }, position);
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof RETURNVOID)) return false;
		if (! super.equals(o)) return false;
		return true;
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);
		if (! sigma.isSink()) {
			// After the pop, this method does not advance the position, so the state stays at the
			// caller's current instruction.
			sigma.popActivationStack();
			if (sigma.activationStackIsEmpty()) {
				sigma.setSinkWithMessage(printer);
			}
		}
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}

	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		return toCLPArrayRule(apk, options);
	}
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<>();

		PredSymbol p = getPredSymbol();
		int n = p.getArity();
		Value[] args = new Value[n];
		// Every register becomes an _V variable because none is returned. The next four arguments
		// repeat A and N as in RETURN.
		for (int i = 0; i < n-5; i++) {
			args[i] = new ValueCLP("_V"+i);
		}
		args[n-5] = new ValueCLP("A");
		args[n-4] = new ValueCLP("N");
		args[n-3] = new ValueCLP("A");
		args[n-2] = new ValueCLP("N");
		// With arity 7 the head is p(_V0, _V1, A, N, A, N, void).
		args[n-1] = new ValueCLP("void");
		rules.add(new CLPRule(new Atom(p,args), null, null));
		return rules;
	}
}

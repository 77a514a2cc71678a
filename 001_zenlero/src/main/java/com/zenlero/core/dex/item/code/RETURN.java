/*
 * Models return instructions that carry a value in one register. run reads that register and pops
 * the current frame. If a caller frame remains and its current instruction is a MOVERESULT, run
 * stores the value in that instruction's destination and steps past it. If the pop empties the
 * stack, the path ends as a sink. The CLP translation emits one head-only rule for the method's
 * predicate, tying the returned register to the result argument.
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
 * Return instruction.
 */
public class RETURN extends StandardInstruction {

	/**
	 * Construct an instruction from raw values.
	 * @param opcode
	 * @param arg
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected RETURN(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Construct a new RETURN.
	 * @param opcode
	 * @param mnemonic
	 * @param return_register
	 * @param position
	 * @throws IOException
	 */
	public RETURN(int opcode, String mnemonic, int return_register, int position) throws IOException {
		// Format 11x: the single register is the one whose value is returned.
		super(opcode, mnemonic, "11x", new int[] { return_register }, new long[] { }, position);
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof RETURN)) return false;
		if (! super.equals(o)) return false;
		return true;
	}

	public int getReturnRegister() {
		return this.getRegister(0);
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);
		if (! sigma.isSink()) {
			// The value is read before the pop, while the returning frame is still current.
			Value returnValue = sigma.getRegister(this.getReturnRegister());
			sigma.popActivationStack();
			if (sigma.activationStackIsEmpty()) {
				printer.printIfVerbose(" -- reached entry point end");
				sigma.setSinkWithMessage(printer);
			} else {
				Instruction caller = sigma.getCurrentInstruction();
				// Only a MOVERESULT is consumed here. With any other instruction the state stays
				// at it and the returned value is stored nowhere.
				if (caller instanceof MOVERESULT) {
					printer.printlnIfVerbose();
					printer.printIfVerbose(caller);
					int destination = ((MOVERESULT)caller).getDestination();
					sigma.setRegister(destination, returnValue);
					sigma.moveToNextInstruction();
				}
			}
		}
		printer.printlnIfVerbose();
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

		int returnRegister = this.getReturnRegister();

		PredSymbol p = getPredSymbol();
		int n = p.getArity();
		Value[] args = new Value[n];
		// The last five arguments are fixed, so registers fill positions 0 to n-6. Only the
		// returned register is named V; the others get _V.
		for (int i = 0; i < n-5; i++) {
			args[i] = new ValueCLP(((i==returnRegister) ? "V" : "_V")+i);
		}
		// A and N each appear twice, which ties position n-5 to n-3 and n-4 to n-2. With arity 8
		// and return register 1, the head is p(_V0, V1, _V2, A, N, A, N, V1).
		args[n-5] = new ValueCLP("A");
		args[n-4] = new ValueCLP("N");
		args[n-3] = new ValueCLP("A");
		args[n-2] = new ValueCLP("N");
		args[n-1] = new ValueCLP("V"+returnRegister);
		// Passing null for both the constraint and the body gives a rule with only a head.
		rules.add(new CLPRule(new Atom(p,args), null, null));
		return rules;
	}
}

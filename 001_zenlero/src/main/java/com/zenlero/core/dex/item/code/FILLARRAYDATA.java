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
 * Refers to a payload table through a target offset. Symbolic execution always stops here; only
 * the term encoding is produced.
 */
public class FILLARRAYDATA extends TargetInstruction {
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
	protected FILLARRAYDATA(int opcode, int arg, CodeItem item, int position,
			DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * 
	 * @param referenceRegister
	 *            An integer, the register that stores the studied array
	 * @param offset
	 *            An integer, the signed int offset to the table
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 * @throws IOException
	 *             The dex is malformed
	 */
	public FILLARRAYDATA(int referenceRegister, int offset, int position)
			throws IOException {
		// The opcode, mnemonic and format are fixed. The offset is the only operand and the target
		// is resolved from it.
		super(0x26, "fill-array-data", "31t",
				new int[] { referenceRegister }, new long[] { offset },
				position);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FILLARRAYDATA && super.equals(o))
			return true;
		return false;
	}

	/**
	 * Gets the register that stores the array
	 * 
	 * @return An integer, the register that stores the array
	 */
	public int getArrayRegister() {
		return getRegister(0);
	}

	/**
	 * This instruction is never executed symbolically: the state becomes a sink and is returned
	 * alone.
	 */
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		printer.printlnIfVerbose(sigma.showActivationStack());
		printer.printIfVerbose(this);
		printer.printIfVerbose(" -- this instruction is not handled yet");
		sigma.setSinkWithMessage(printer);
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int reg = getArrayRegister();
		// The rule only applies when the array register holds a value greater than 0.
		String constraint = String.format("(assert (> IV%d 0))%s", reg, id());
		PredSymbol p_nth = new PredSymbol("nth", 3);
		// Takes entry IV<reg> of IA and splits it into two leading items T and S and the remaining
		// list Ar.
		Value[] args_nth = new Value[] { new ValueCLP("IA"), new ValueCLP("IV" + reg), new ValueCLP("(cons T (cons S Ar))") };
		Atom nth = new Atom(p_nth, args_nth);
		// Reuses the targeted table's predicate symbol with arity 2, relating Ar to NewAr.
		PredSymbol p_fill = new PredSymbol(getTargetedSuccessor().getPredSymbol().getSymbol(), 2);
		Value[] args_fill = new Value[] { new ValueCLP("Ar"), new ValueCLP("NewAr") };
		Atom fill = new Atom(p_fill, args_fill);
		PredSymbol p_put_nth = new PredSymbol("put_nth", 4);
		// Writes the entry back with the same T and S and the new list NewAr, producing AA.
		Value[] args_put_nth = new Value[] { new ValueCLP("IA"), new ValueCLP("IV" + reg), new ValueCLP("(cons T (cons S NewAr))"), new ValueCLP("AA") };
		Atom put_nth = new Atom(p_put_nth, args_put_nth);
		// The body reads, fills and then writes, so the successor receives AA as its array
		// argument.
		rules.add(new CLPRule(getInputAtom(), constraint, new Atom[] {nth, fill, put_nth, getSuccessor().getOutputAtom("AA","IN","OA","ON","R")} ));
		return rules;
	}

	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		throw new IllegalStateException("this instruction is not handled yet");
	}
}

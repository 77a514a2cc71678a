/*
 * Models the array-length instruction, which copies the element count of an array into a
 * destination register. Symbolic execution through run does not evaluate it: every state that
 * reaches it becomes a sink. The two CLP encodings describe the instruction instead. Both require
 * the array reference to be positive, then read the size from the slot right after the type slot
 * of the array found in IA and write it to OVd.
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
 * Class of array lengths accessing array-length instruction. <br>
 * The array-length instruction is performed by ARRAYLENGTH instruction objects.
 */

public class ARRAYLENGTH extends StandardInstruction {
	
	protected ARRAYLENGTH(int opcode, int arg, CodeItem codeItem, int position, DexInputStream dis) throws IOException {
		super(opcode, arg, codeItem, position, dis);
	}
	
	/**
	 * Builds the instruction directly with opcode 0x21 and format 12x; register 0 is the
	 * destination and register 1 the array reference, matching the getters below.
	 */
	public ARRAYLENGTH(int destination, int referenceRegister, int position) throws IOException {
		super(0x21, "array-length", "12x", new int[]{destination, referenceRegister}, new long[] {}, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ARRAYLENGTH && super.equals(o))
			return true;
		return false;
	}
	
	public int getDestination() {
		return getRegister(0);
	}
	
	/**
	 * A register bearing an array reference.
	 * 
	 * @return the register bearing an array reference.
	 */
	public int getArrayRegister() {
		return getRegister(1);
	}
	
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		
		// Logs the stack and the instruction, then marks the state as a sink, so exploration stops
		// on this path; the state is still returned as the single successor.
		printer.printlnIfVerbose(sigma.showActivationStack());
		printer.printIfVerbose(this);
		printer.printIfVerbose(" -- this instruction is not handled yet");
		sigma.setSinkWithMessage(printer);
		
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int d = getDestination();
		int a = getArrayRegister();
		// In the term encoding, memory IA is a list: nth(IA, IVa, Ar) fetches the array stored at
		// the reference, and nth counts from 1, so position 2 is the size slot, e.g. an array laid
		// out as [type, 5, x, y, z, ...] yields OVd = 5.
		String c = String.format("(assert (> IV%d 0))%s", // a != null
						a,
						id(d));
		@SuppressWarnings("unchecked")
		PredSymbol p_nth1 = new PredSymbol("nth", 3); // p_nth1(IA, a, Ar)
		Value[] args_nth1 = {new ValueCLP("IA"), new ValueCLP("IV" + a), new ValueCLP("Ar")};
		Atom nth1 = new Atom(p_nth1, args_nth1);
		@SuppressWarnings("unchecked")
		PredSymbol p_nth2 = new PredSymbol("nth", 3); // p_nth2(Ar, 2, Od) (Ar[1] = size = number of elements, Ar[0] = type of a)
		Value[] args_nth2 = {new ValueCLP("Ar"), new ValueCLP("2"), new ValueCLP("OV" + d)}; 
		Atom nth2 = new Atom(p_nth2, args_nth2);
		// When the destination is the array register itself, the plain input atom is used instead
		// of the one built for d; the array encoding makes the same choice.
		rules.add(new CLPRule(d == a ? getInputAtom() : getInputAtom(d), c, nth1, nth2, getSuccessor().getOutputAtom()));
		return rules;
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int d = getDestination();
		int a = getArrayRegister();
		StringBuilder c = new StringBuilder(String.format("(assert (> IV%d 0))", // a != null
                										  a)
				                            );
		// In the array encoding, IA maps references to arrays indexed from 0, so select index 1 is
		// the same size slot that nth position 2 reaches in the term encoding.
		c.append(String.format("(assert (= (select (select IA IV%d) 1) OV%d))%s", // Ar[1] = size = number of elements, Ar[0] = type of a
                							  a, 
                							  d,
                							  id(d)))							
                            ;
		rules.add(new CLPRule(d == a ? getInputAtom() : getInputAtom(d), c.toString(), getSuccessor().getOutputAtom()));
		return rules;
	}

}

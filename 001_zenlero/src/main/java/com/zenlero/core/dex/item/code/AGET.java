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
 * Class of array element-accessing instructions: aget[<target-prefix>], where <br>
 * aget[<target-prefix>]  is one of aget, aget-wide, aget-object, aget-boolean, 
 * aget-byte, aget-char, or aget-short.<br>
 * 
 * These instructions are performed by AGET instruction objects.
 */

public class AGET extends StandardInstruction {
	
	protected AGET(int opcode, int arg, CodeItem codeItem, int position, DexInputStream dis) throws IOException {
		super(opcode, arg, codeItem, position, dis);
	}
	
	public AGET(int opcode, String mnemonic, int destinationRegister, int arrayRegister, int indexRegister, int position) throws IOException {
		// The register order must stay destination, array, index, because the getters read slots
		// 0, 1 and 2.
		super(opcode, mnemonic, "23x", new int[]{destinationRegister, arrayRegister, indexRegister}, new long[]{}, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof AGET && super.equals(o))
			return true;
		return false;
	}
	
	public int getDestination() {
		return getRegister(0);
	}
	
	/**
	 * The array-bearing register
	 * 
	 * @return the register representing the source of the array
	 */
	public int getArrayRegister() {
		return getRegister(1);
	}

	/**
	 * The array index register
	 * 
	 * @return the register containing the array index
	 */
	public int getIndexRegister() {
		return getRegister(2);
	}
	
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
	
	@SuppressWarnings("rawtypes")
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int d = getDestination();
		int a = getArrayRegister();
		int i = getIndexRegister();
		// The array reference must be positive (non-null), and 0 <= i < S. D is the element
		// position i + 3 for nth, which counts from 1, because the two slots before the elements
		// hold the type and the size, e.g. i = 0 gives D = 3.
		String c = String.format("(assert (> IV%d 0))(assert" + // a != null
		                         " (>= IV%d 0))(assert (> S IV%d))" + // 0 <= i < size
		                         "(assert (= D (+ IV%d 3)))%s", // address of element of index i in memory
								 a, i, i, i, id(d));
		@SuppressWarnings("unchecked")
		PredSymbol p_nth1 = new PredSymbol("nth", 3); // p_nth1(IA, a, Ar)
		// Binds Ar to the entry of IA selected by the array reference.
		Value[] args_nth1 = {new ValueCLP("IA"), new ValueCLP("IV" + a), new ValueCLP("Ar")};
		Atom nth1 = new Atom(p_nth1, args_nth1);
		@SuppressWarnings("unchecked")
		PredSymbol p_nth2 = new PredSymbol("nth", 3); // p_nth2(Ar, 2, S)
		// Binds S, the size used in the bound check above, from position 2 of Ar.
		Value[] args_nth2 = {new ValueCLP("Ar"), new ValueCLP("2"), new ValueCLP("S")};
		Atom nth2 = new Atom(p_nth2, args_nth2);
		@SuppressWarnings("unchecked")
		PredSymbol p_nth3 = new PredSymbol("nth", 3); // p_nth3(Ar, D, OVd)
		// Binds the output value of the destination register to the entry of Ar at D.
		Value[] args_nth3 = {new ValueCLP("Ar"), new ValueCLP("D"), new ValueCLP("OV" + d)};
		Atom nth3 = new Atom(p_nth3, args_nth3);
		// If the destination is also the array or index register, the full input atom is used, so
		// the register is still read before it is overwritten.
		rules.add(new CLPRule(d == a || d == i ? getInputAtom() : getInputAtom(d), c, nth1, nth2, nth3, getSuccessor().getOutputAtom()));
		return rules;
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int d = getDestination();
		int a = getArrayRegister();
		int i = getIndexRegister();
		// In the array form, select IA a yields the array; index 1 holds its size and element i
		// sits at index i + 2, e.g. i = 3 reads index 5.
		StringBuilder c = new StringBuilder(String.format("(assert (> IV%d 0))(assert" + // a != null
                										  " (>= IV%d 0))" + // i >= 0
                										  "(assert (> (select (select IA IV%d) 1) IV%d))", // i < size
                										  a,
                										  i,
                										  a,
                										  i)
				                            );
		c.append(String.format("(assert (= (select (select IA IV%d) (+ 2 IV%d)) OV%d))%s", // address of element of index i in memory
                               a,
                               i,
                               d,
                               id(d))
        );
		// Destination aliasing the array or index register selects the full input atom, as in the
		// term form.
		rules.add(new CLPRule(d == a || d == i ? getInputAtom() : getInputAtom(d), c.toString(), getSuccessor().getOutputAtom()));
		return rules;
	}

}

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
 * Class of array element-accessing instructions: aput[<target-prefix>], where <br>
 * aput[<target-prefix>]  is one of aput, aput-wide, aput-object, aput-boolean, 
 * aput-byte, aput-char, or aput-short.<br>
 * 
 * These instructions are performed by APUT instruction objects.
 */

public class APUT extends StandardInstruction {
	
	protected APUT(int opcode, int arg, CodeItem codeItem, int position, DexInputStream dis) throws IOException {
		super(opcode, arg, codeItem, position, dis);
	}
	
	public APUT(int opcode, String mnemonic, int sourceRegister, int arrayRegister, int indexRegister, int position) throws IOException {
		// Register 0 is the value to store, not a destination; no register is written.
		super(opcode, mnemonic, "23x", new int[]{sourceRegister, arrayRegister, indexRegister}, new long[]{}, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof APUT && super.equals(o))
			return true;
		return false;
	}
	
	/**
	 * The register containing the value to save in the array 
	 * 
	 * @return the register that contains the value to save in the array
	 */
	public int getSource() {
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
		int s = getSource();
		int a = getArrayRegister();
		int i = getIndexRegister();
		// The bounds constraints match aget. id() is given no register because aput writes no
		// register.
		String c = String.format("(assert (> IV%d 0))(assert" + // a != null
				                         " (>= IV%d 0))(assert (> S IV%d))" + // 0 <= i < size
				                         "(assert (= D (+ IV%d 2)))%s", // address of element of index i in memory
										 a, i, i, i, id());
		@SuppressWarnings("unchecked")
		PredSymbol p_nth1 = new PredSymbol("nth", 3); // p_nth1(IA, a, Ar)
		// Ar and S are bound as in aget, so S is the size used in the bound check.
		Value[] args_nth1 = {new ValueCLP("IA"), new ValueCLP("IV" + a), new ValueCLP("Ar")};
		Atom nth1 = new Atom(p_nth1, args_nth1);
		@SuppressWarnings("unchecked")
		PredSymbol p_nth2 = new PredSymbol("nth", 3); // p_nth2(Ar, 2, S)
		Value[] args_nth2 = {new ValueCLP("Ar"), new ValueCLP("2"), new ValueCLP("S")};
		Atom nth2 = new Atom(p_nth2, args_nth2);
		@SuppressWarnings("unchecked")
		PredSymbol p_put = new PredSymbol("put_array_at_adr", 5); // p_put(IA, a, D, S, AA) where Ar = IA[a] and TT = Ar with IV[i] = IV[s] and AA = IA with Ar = TT
		// put_array_at_adr yields AA, the array store after writing IV[s] at position D of the
		// array at a.
		Value[] args_put = {new ValueCLP("IA"),  new ValueCLP("IV" + a), new ValueCLP("D"), new ValueCLP("IV" + s), new ValueCLP("AA")};
		Atom put = new Atom(p_put, args_put);
		// The full input atom is used because no register is overwritten; the successor gets AA as
		// its first argument, so later instructions see the updated store.
		rules.add(new CLPRule(getInputAtom(), c, nth1, nth2, put, getSuccessor().getOutputAtom("AA", "IN", "OA", "ON", "R")));
		return rules;
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int s = getSource();
		int a = getArrayRegister();
		int i = getIndexRegister();
		StringBuilder c = new StringBuilder(String.format("(assert (> IV%d 0))(assert" + // a != null
                										  " (>= IV%d 0))" + // i >= 0
                										  "(assert (> (select (select IA IV%d) 1) IV%d))", // i < size
                										  a,
                										  i,
                										  a,
                										  i)
				                            );
		// T is the current array referenced by a.
		c.append(String.format("(assert (= T (select IA IV%d)))", 
				                        a)
				                            ); // T = select(IA, a)
		// TT is T with element i, at index i + 2 past the type and size slots, replaced by IV[s],
		// e.g. i = 0 writes index 2.
		c.append(String.format("(assert (= TT (store T (+ IV%d 2) IV%d)))", // TT = store(T, i+2 ,IV[s])
                               i,
                               s)
        );
		// AA is IA with a's array replaced by TT; IA itself is not asserted to change.
		c.append(String.format("(assert (= AA (store IA IV%d TT)))", 
				                   a)
				                            ); // AA = store(IA, a, TT)
		// id() must come after the store assertions so that it closes the constraint string.
		c.append(id());
		rules.add(new CLPRule(getInputAtom(), c.toString(), getSuccessor().getOutputAtom("AA", "IN", "OA", "ON", "R")));
		return rules;
	}

}

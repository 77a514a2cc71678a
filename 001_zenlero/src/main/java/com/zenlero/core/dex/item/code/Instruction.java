package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.List;

/**
 * Base for a decoded instruction at a position inside a CodeItem. Each one owns its own predicate
 * symbol for the CLP rules.
 */
public abstract class Instruction {
	/**
	 * The byte after the opcode decides the kind. Opcode 0x00 with arg 1, 2 or 3 starts a payload
	 * table, and any other nonzero arg with opcode 0x00 is rejected.
	 */
	public static Instruction getInstance(int opcode, CodeItem code, int position, DexInputStream rawCode) throws IOException {
		Instruction ins = null;
		int arg = rawCode.read();
		if (opcode == 0x00) {
			switch(arg) {
			// specific to switch/array
			case 0x00: ins = StandardInstruction.getInstance(opcode, arg, code, position, rawCode); break;
			case 0x01: ins = new PackedSwitchTable(code, position, rawCode); break;
			case 0x02: ins = new SparseSwitchTable(code, position, rawCode); break;
			case 0x03: ins = new FillArrayDataTable(code, position, rawCode); break;
			default: throw new IOException(String.format("unknown instruction \\x%x%x", arg, opcode));
			}
		} else 	{
			ins = StandardInstruction.getInstance(opcode, arg, code, position, rawCode);
		}
		return ins;
	}
	
	private final CodeItem code;
	private final int position;
	private final PredSymbol predSymbol;
	
	protected Instruction(CodeItem code, int position) {
		this.code = code;
		// Arity is registersSize plus five. With 3 registers it is 8: slots 0..2 are registers and
		// 3..7 are IA, IN, OA, ON and R. A null code leaves no predicate symbol, so the atom
		// builders and id() need a non-null code.
		this.predSymbol = (code == null ? null : new PredSymbol("p" + code.getOffset() + "_" + position, code.getRegistersSize() + 5)); // last five for input/output arrays, their lengths and the return register
		this.position = position;
	}
	
	public abstract int getOpcode();
	public abstract long getNbWords();
	
	public CodeItem getCode() { return code; }
	public int getPosition() { return position; }
	/**
	 * Positions count code units, so position 4 with a 3-unit instruction gives successor 7.
	 */
	public Instruction getSuccessor() { return code.getInstructionAtPosition(position + (int)getNbWords()); } 
	public PredSymbol getPredSymbol() { return predSymbol; }
	
	public Atom getInputAtom() {
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		// The loop stops at n-5 because the last five slots are the fixed array, length and return
		// variables.
		for(int i = 0; i < n - 5; i++) {
			args[i] = new ValueCLP("IV" + i); // input register value i
		}
		args[n - 5] = new ValueCLP("IA"); // input array
		args[n - 4] = new ValueCLP("IN"); // input array length
		args[n - 3] = new ValueCLP("OA"); // output array
		args[n - 2] = new ValueCLP("ON"); // output array length
		args[n - 1] = new ValueCLP("R"); // R (return register)
		return new Atom(predSymbol, args);
	}
	
	/**
	 * Register d gets a leading underscore, e.g. d=1 gives "_IV1", so it becomes a separate
	 * variable. A d outside 0..n-6 leaves every name plain.
	 */
	public Atom getInputAtom(int d) {
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		for(int i = 0; i < n - 5; i++) {
			args[i] = new ValueCLP((i == d ? "_" : "") + "IV" + i); // input register value
		}
		args[n - 5] = new ValueCLP("IA"); // input array
		args[n - 4] = new ValueCLP("IN"); // input array length
		args[n - 3] = new ValueCLP("OA"); // output array
		args[n - 2] = new ValueCLP("ON"); // output array length
		args[n - 1] = new ValueCLP("R"); // R (return register)
		return new Atom(predSymbol, args);
	}
	
	/**
	 * Only the five trailing slots take the given names. Register slots keep their IV names.
	 */
	public Atom getInputAtom(String ia, String in, String oa, String on, String r) {
		// ia : input array
		// in : input array size
		// oa : output array
		// on : output array size
		// r : return register
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		for(int i = 0; i < n - 5; i++) {
			args[i] = new ValueCLP("IV" + i); // input register value
		}
		args[n - 5] = new ValueCLP(ia); // input array
		args[n - 4] = new ValueCLP(in); // input array length
		args[n - 3] = new ValueCLP(oa); // output array
		args[n - 2] = new ValueCLP(on); // output array length
		args[n - 1] = new ValueCLP(r); // R (return register value)
		return new Atom(predSymbol, args);
	}
	
	public Atom getOutputAtom() {
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		for(int i = 0; i < n - 5; i++) {
			args[i] = new ValueCLP("OV" + i); // output register value
		}
		args[n - 5] = new ValueCLP("IA"); // input array
		args[n - 4] = new ValueCLP("IN"); // input array size
		args[n - 3] = new ValueCLP("OA"); // output array
		args[n - 2] = new ValueCLP("ON"); // output array size
		args[n - 1] = new ValueCLP("R"); // return register value
		return new Atom(predSymbol, args);
	}
	
	public Atom getOutputAtom(int d) {
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		for(int i = 0; i < n - 5; i++) {
			args[i] = new ValueCLP((i == d ? "_" : "") + "OV" + i); // output register i
		}
		args[n - 5] = new ValueCLP("IA"); // input array
		args[n - 4] = new ValueCLP("IN"); // input array length
		args[n - 3] = new ValueCLP("OA"); // output array
		args[n - 2] = new ValueCLP("ON"); // output array length
		args[n - 1] = new ValueCLP("R"); // R (return register)
		return new Atom(predSymbol, args);
	}
	
	public Atom getOutputAtom(String ia, String in, String oa, String on, String r) {
		// ia : input array
		// in : input array size
		// oa : output array
		// on : output array size
		// r : return register
		int n = predSymbol.getArity();
		Value[] args = new Value[n];
		for(int i = 0; i < n - 3; i++) {
			args[i] = new ValueCLP("OV" + i); // output register value
		}
		args[n - 5] = new ValueCLP(ia); // input array
		args[n - 4] = new ValueCLP(in); // input array length
		args[n - 3] = new ValueCLP(oa); // output array
		args[n - 2] = new ValueCLP(on); // output array length
		args[n - 1] = new ValueCLP(r); // R (return register value)
		return new Atom(predSymbol, args);
	}
	
	/**
	 * Equates every output register with its input. The five trailing slots are left out because
	 * input and output atoms already share those names.
	 */
	protected String id() {
		// identity
		StringBuilder sb = new StringBuilder();
		int n = predSymbol.getArity();
		for(int i = 0; i < n - 5; i++) {
			sb.append(String.format("(assert (= OV%d IV%d))", i, i));
		}
		return sb.toString();
	}
	
	/**
	 * Skips the register the instruction writes: arity 8 with ignore 1 emits OV0=IV0 and OV2=IV2.
	 */
	protected String id(int ignore) {
		// identity
		StringBuilder sb = new StringBuilder();
		int n = predSymbol.getArity();
		for(int i = 0; i < n - 5; i++) {
			if (i != ignore) {
				sb.append(String.format("(assert (= OV%d IV%d))", i, i));
			}
		}
		return sb.toString();
	}
	
	public abstract List<State> run(Apk apk, Options opts, State state);
	public abstract List<CLPRule> toCLPTermRule(Apk apk, Options opts);
	public abstract List<CLPRule> toCLPArrayRule(Apk apk, Options opts);

	public abstract String toStringInDex(Dex document);
}

package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueRaw;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Class of add instructions: 
 * <ul>
 *   <li>add-int, add-long, add-float, add-double</li>
 *   <li>add-int/2addr, add-long/2addr, add-float/2addr, add-double/2addr</li>
 *   <li>add-int/lit8, add-int/lit16</li>
 * </ul>
 * are performed by ADD instruction objects.
 */
public class ADD extends StandardInstruction {
	
	protected ADD(int opcode, int arg, CodeItem codeItem, int position, DexInputStream dis) throws IOException {
		super(opcode, arg, codeItem, position, dis);
	}
	
	public ADD(int opcode, String mnemonic, String format, int[] registers, long[] operands, int position) throws IOException {
		super(opcode, mnemonic, format, registers, operands, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ADD && super.equals(o))
			return true;
		return false;
	}
	
	public int getDestination() {
		return getRegister(0);
	}
	
	/**
	 * The first register used when performing the addition.
	 * 
	 * @return for 12x, the destination register (which is also the first source);
	 * 		   else, the second register
	 */
	public int getSource1() {
		// Only the 12x (/2addr) forms reuse the destination as first source; every other format
		// reads it from register 1.
		return getFormat().equals("12x") ? getDestination() : getRegister(1);
	}
	
	/**
	 * The second operand used when performing the addition.
	 * 
	 * @return <ul>
	 *         <li>12x: the second register;</li>
	 *         <li>23x: the third register;</li>
	 * 		   <li>otherwise: the literal operand.</li>
	 *         </ul>
	 */
	public int getSource2() {
		// A format other than 12x or 23x has no second source register, so operand 0 is returned,
		// cast to int.
		return getFormat().equals("12x") ? getRegister(1) : getFormat().equals("23x") ? getRegister(2) : (int) getOperand(0);
	}
	
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		final List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);
		
		if (!sigma.isSink()) {
			Value v1 = sigma.getRegister(getSource1());
			// Only lit16 (0xd0) and lit8 (0xd8) take getSource2() as a literal and wrap it as a
			// raw value; every other opcode reads it as a register number.
			Value v2 = getOpcode() == 0xd0 || getOpcode() == 0xd8 ? new ValueRaw(getSource2()) : sigma.getRegister(getSource2());
						
			try {
				switch (getOpcode()) {
				// The four float and double opcodes use real addition; every other opcode falls
				// through to integer addition.
				case 0xa6: // add-float
				case 0xab: // add-double
				case 0xc6: // add-float/2addr
				case 0xcb: // add-double/2addr
					sigma.setRegister(getDestination(), v1.addReal(v2));
					sigma.moveToNextInstruction();
					break;
				default:
					sigma.setRegister(getDestination(), v1.addInt(v2));
					sigma.moveToNextInstruction();
				}
			}
			catch (IllegalArgumentException e) {
				printer.printIfVerbose(String.format(" -- %s", e));
				sigma.setSinkWithMessage(printer);
			}
		}
		
		printer.printlnIfVerbose();
		// Exactly one state is always returned, whether or not it became a sink.
		nextStates.add(sigma);
		return nextStates;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		// Addition never touches the array store, so the term encoding is the array encoding.
		return toCLPArrayRule(apk, options);
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int opcode = getOpcode();
		int d = getDestination();
		int s1 = getSource1();
		int s2 = getSource2();
		boolean addIntLit = (opcode == 0xd0 || opcode == 0xd8);
		// A literal becomes an SMT-LIB constant; a register operand becomes its input variable,
		// e.g. s2 = 3 gives "IV3".
		String in2 = addIntLit ? new ValueIntPrimitive(new ValueRaw(s2).getLongValue()).getSMTLIBValue() : "IV" + s2;
		// With d = 0, s1 = 1 and in2 = "IV2", this gives "(assert (= OV0 (+ IV1 IV2)))" followed
		// by id(d).
		String c = String.format("(assert (= OV%d (+ IV%d %s)))%s", d, s1, in2, id(d));
		// The d-specific input atom is used only if d is not also read as a source; for the
		// literal forms s2 is a literal and is not compared with d.
		rules.add(new CLPRule(d == s1 || (!addIntLit && d == s2) ? getInputAtom() : getInputAtom(d), c, getSuccessor().getOutputAtom()));  
		return rules;
	}
	
	@Override 
	public String toString() {
		switch (getOpcode()) {
		// The literal forms print two registers and then the literal in decimal; other formats use
		// the inherited layout.
		case 0xd0: // add-int/lit16 vA, vB, #+CCCC
		case 0xd8: // add-int/lit8 vAA, vBB, #+CC
			return String.format("0x%x: %s v%d v%d %d", getPosition(), getMnemonic(), getRegister(0), getRegister(1), getOperand(0));
		default:
			return super.toString();
		}
	}
		
}

/*
 * Models the subtract instructions for int, long, float and double, including the reversed rsub
 * forms that take a literal. Operand roles depend on the format: 12x subtracts in place, 23x reads
 * three registers, and the literal formats use operand 0. run computes the difference on symbolic
 * values and advances, or ends the path as a sink when the value operation throws
 * IllegalArgumentException. The CLP translation emits one rule asserting the destination's output
 * variable equals the difference of the inputs.
 */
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
 * Subtract instruction.
 */
public class SUB extends StandardInstruction {

	/**
	 * Construct an instruction from raw values.
	 * @param opcode
	 * @param arg
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected SUB(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Construct a new SUB.
	 * @param opcode
	 * @param mnemonic
	 * @param format
	 * @param registers
	 * @param operands
	 * @param position
	 * @throws IOException
	 */
	public SUB(int opcode, String mnemonic, String format, int[] registers, long[] operands, int position) throws IOException {
		super(opcode, mnemonic, format, registers, operands, position);
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof SUB)) return false;
		if (! super.equals(o)) return false;
		return true;
	}

	public int getDestination() {
		return this.getRegister(0);
	}

	public int getSource1() {
		// For 12x, the /2addr forms, the destination is also the first source, so sub-int/2addr
		// v3, v4 computes v3 - v4 into v3.
		return this.getFormat().equals("12x") ? this.getDestination() : this.getRegister(1);
	}

	public int getSource2() {
		// 23x gives register 2. Any other format falls back to the literal operand, so rsub-int
		// v0, v1, #7 yields 7.
		return this.getFormat().equals("12x") ? this.getRegister(1) :
			this.getFormat().equals("23x") ? this.getRegister(2) : (int)this.getOperand(0);
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);

		if (! sigma.isSink()) {
			// rsub-int and rsub-int/lit8 subtract the register from the literal,
			// so the literal is the first operand.
			Value value1 = ((this.getOpcode() == 0xd1) || (this.getOpcode() == 0xd9)) ?
					new ValueRaw(this.getSource2()) : sigma.getRegister(this.getSource1());

			Value value2 = ((this.getOpcode() == 0xd1) || (this.getOpcode() == 0xd9)) ?
					sigma.getRegister(this.getSource1()) : sigma.getRegister(this.getSource2());


			// If the value subtraction throws, the destination is not written and the position
			// does not change; the state becomes a sink instead.
			try {
				// Compute the result
					switch (getOpcode()) {
						case 0xa7:
						case 0xac:
						case 0xc7:
						case 0xcc:
							// sub-float(/2addr) or sub-double(/2addr)
							sigma.setRegister(this.getDestination(), value1.subReal(value2));
							sigma.moveToNextInstruction();
							break;
						default:
							// sub-int,sub-long,rsub-int,rsub-int/lit8,sub-int/2addr or sub-long/2addr
							sigma.setRegister(this.getDestination(), value1.subInt(value2));
							sigma.moveToNextInstruction();
							break;
					}
			} catch (IllegalArgumentException e) {
				printer.printIfVerbose(String.format(" -- %s", e));
				sigma.setSinkWithMessage(printer);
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

		int opcode = getOpcode();
		int destination = this.getDestination();

		// For rsub, the literal is rendered as an SMT-LIB integer constant and placed first.
		// Otherwise both inputs are IV variables of the source registers.
		String in1 =
				(opcode == 0xd1) || (opcode == 0xd9) ?
						new ValueIntPrimitive(new ValueRaw(this.getSource2()).getLongValue()).getSMTLIBValue()
						:"IV"+this.getSource1();
		String in2 =
				(opcode == 0xd1) || (opcode == 0xd9) ?
				"IV"+this.getSource1() : "IV"+this.getSource2();

		// sub-int v0, v1, v2 gives (assert (= OV0 (- IV1 IV2))) followed by the text of id(0). The
		// same minus is emitted for every opcode, including float and double.
		String assertion = String.format("(assert (= OV%d (- %s %s)))%s", destination, in1, in2, this.id(destination));
		// The rule leads from this instruction's input atom to the successor's output atom.
		rules.add(new CLPRule(getInputAtom(),assertion, new Atom[]{getSuccessor().getOutputAtom()}));
		return rules;
	}
}

/*
 * Models static field writes. Each instance keeps one source register and a field index, and can
 * render the field by name. run ends the path by marking the state a sink after verbose output.
 * Both CLP translations return an empty rule list, so the instruction adds no constraints.
 * toStringInDex resolves the field, its declaring class and its type through the given Dex.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.FieldIdItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Static put instruction.
 */
public class SPUT extends StandardInstruction {

	/**
	 * Construct an instruction from raw values.
	 * @param opcode
	 * @param arg
	 * @param item
	 * @param position
	 * @param rawCode
	 * @throws IOException
	 */
	protected SPUT(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Construct a new SPUT.
	 * @param opcode
	 * @param mnemonic
	 * @param sourceRegister
	 * @param field
	 * @param position
	 * @throws IOException
	 */
	public SPUT(int opcode, String mnemonic, int sourceRegister, int field, int position) throws IOException {
		// Format 21c: register 0 holds the value to store, and operand 0 is the field index.
		super(opcode, mnemonic, "21c", new int[] { sourceRegister }, new long[] { field }, position);
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof SPUT)) return false;
		if (! super.equals(o)) return false;
		return true;
	}

	public int getSource() {
		return this.getRegister(0);
	}

	public int getField() {
		// The operand is stored as a long and narrowed to int for index lookups.
		return (int) this.getOperand(0);
	}

	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<>();
		Printer printer = options.getPrinter();
		printer.printlnIfVerbose(sigma.showActivationStack());
		printer.printIfVerbose(this);
		printer.printIfVerbose(" -- this instruction is not handled yet");
		// The state is still returned in the list, marked as a sink.
		sigma.setSinkWithMessage(printer);
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}

	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<>();
		Printer printer = options.getPrinter();

		// The caller receives an empty list, so no rule links this instruction to its successor.
		printer.printlnIfVerbose(" -- This instruction is not handled yet --");

		return rules;
	}
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<>();
		Printer printer = options.getPrinter();

		// Same result as toCLPTermRule: only a verbose message and an empty list.
		printer.printlnIfVerbose(" -- This instruction is not handled yet --");

		return rules;
	}

	@Override
	public String toStringInDex(Dex dex) {
		StringBuilder sb = new StringBuilder(this.toString());
		int field_idx = this.getField();
		// The field item supplies the class and type indices, which are resolved to names. The
		// text appended after the plain form looks like " (field = LA;->f:I)".
		FieldIdItem field_item = dex.getFieldIdItem(field_idx);
		String field_name = dex.getFieldName(field_idx);
		String class_name = dex.getTypeName(field_item.getClassIdx());
		String type_name = dex.getTypeName(field_item.getTypeIdx());
		sb.append(" (field = ");
		sb.append(class_name);
		sb.append("->");
		sb.append(field_name);
		sb.append(":");
		sb.append(type_name);
		sb.append(")");
		return sb.toString();
	}
}

/*
 * Models the iput instruction, which stores a register value into an instance field of an object.
 * run writes the value into the heap element that a concrete receiver reference points to. The two
 * CLP translations express the same store either as a put_field_at_adr atom in the term encoding
 * or as nested array stores in the array encoding. Register 0 is the source, register 1 the
 * object, and the field index is the single operand.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.FieldIdItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueReference;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The <code>iput</code> instruction.
 */
public class IPUT extends StandardInstruction {

	/**
	 * Create a new default instance.
	 * 
	 * @param opcode
	 * @param arg
	 * @param code_item
	 * @param in
	 * @throws IOException 
	 */
	protected IPUT(final int opcode, final int arg, final CodeItem code_item, final int offset, 
			final DexInputStream in) throws IOException {
		super(opcode, arg, code_item, offset, in);
	}

	/**
	 * Create a new instance.
	 * 
	 * @param opcode
	 * @param mnemonic
	 * @param source
	 * @param object
	 * @param field
	 * @throws IOException 
	 */
	public IPUT(final int opcode, final String mnemonic, final int source, 
			final int object, final int field, final int offset) throws IOException {
		// Format 22c: two registers (source, then object) and one field-index operand.
		super(opcode, mnemonic, "22c", new int[] {source, object},
				new long[] { field }, offset);
	}
	
	@Override
    public boolean equals(final Object o) {
		if (o instanceof IPUT && super.equals(o)) {
			return true;
		}
		return false;
	}

	/**
	 * Return the source register.
	 * 
	 * @return the source register
	 */
	public int getSource() {
		return this.getRegister(0);
	}

	/**
	 * Return the object register.
	 * 
	 * @return the object register
	 */
	public int getObjectRegister() {
		return this.getRegister(1);
	}

	/**
	 * Return the field.
	 * 
	 * @return a field index
	 */
	public int getField() {
		return (int) this.getOperand(0);
	}

	@Override
	public List<State> run(final Apk apk, final Options options, final State sigma) {
		final List<State> next_states = new LinkedList<>();
		final Printer printer = options.getPrinter();
		this.setUpBeforeRunning(apk, options, sigma);
		if (!sigma.isSink()) {
			final Value receiver = sigma.getRegister(this.getObjectRegister());
			if (!(receiver instanceof ValueReference)) {
				printer.printIfVerbose(" -- the receiver register does not contain a reference");
				sigma.setSinkWithMessage(printer);
			} else if (receiver.isNull()) {
				printer.printIfVerbose(" -- the receiver is null");
				sigma.setSinkWithMessage(printer);
			} else if(receiver instanceof  ValueReferencePrimitive) {
				final int location = ((ValueReferencePrimitive)receiver).getLocation();
				// The heap element is keyed by the raw field index and receives the source
				// register's value as it stands.
				sigma.getHeapElement(location).set(this.getField(), sigma.getRegister(this.getSource()));
				sigma.moveToNextInstruction();
			} // symbolic receivers are not handled
		}
		printer.printlnIfVerbose();
		next_states.add(sigma);
		return next_states;
	}

	@Override
	public List<CLPRule> toCLPTermRule(final Apk apk, final Options options) {
		final List<CLPRule> rules = new LinkedList<>();
		final Dex dex = apk.getDex();
		// The term encoding names fields by their name alone, with no defining class, in the f_
		// constructor.
		final String f = dex.getFieldName(this.getField());
		final int i = this.getObjectRegister();
		final int s = this.getSource();
		final String c = String.format("(assert (> IV%d 0))%s", i, id());
		final PredSymbol p_put = new PredSymbol("put_field_at_adr", 5);
		// The arguments are the input heap IA, the receiver address IVi, a pattern for the old
		// field term, the new field term holding IVs, and the output heap AA.
		final Value args_put[] = { 
				new ValueCLP("IA"),
				new ValueCLP(String.format("IV%d", i)),
				new ValueCLP(String.format("(f_%s _)", f)),
				new ValueCLP(String.format("(f_%s IV%d)", f, s)),
				new ValueCLP("AA")
		};
		final Atom put = new Atom(p_put, args_put);
		rules.add(new CLPRule(this.getInputAtom(), c, new Atom[] { put,
				this.getSuccessor().getOutputAtom("AA", "IN", "OA", "ON", "R") }));
		return rules;
	}

	@Override
	public List<CLPRule> toCLPArrayRule(final Apk apk, final Options options) {
		final List<CLPRule> rules = new LinkedList<>();
		final Dex dex = apk.getDex();
		// In the array encoding an object is an array indexed by field position in its defining
		// class. For example, a field at position 2, object register 3 and source register 1 give
		// (store O 2 IV1), written back at IA[IV3] to form AA.
		final int pos = dex.getInstanceFieldPositionInDefiningClass(this.getField());
		final int s = this.getSource();
		final int i = this.getObjectRegister();
		final StringBuilder c = new StringBuilder(String.format(
				"(assert (> IV%d 0))", i));
		c.append(String.format("(assert (= O (select IA IV%d)))", i));
		c.append(String.format("(assert (= OO (store O %d IV%d)))", pos, s));
		c.append(String.format("(assert (= AA (store IA IV%d OO)))", i));
		c.append(id());
		rules.add(new CLPRule(this.getInputAtom(), 
				c.toString(), new Atom[] {this.getSuccessor().getOutputAtom("AA", "IN", "OA", "ON", "R") }));
		return rules;
	}

	@Override
	public String toStringInDex(final Dex dex) {
		// Appends " (field = Class->name:Type)" to the plain rendering, using the field's defining
		// class and declared type.
		final StringBuilder sb = new StringBuilder(this.toString());
		final int field_idx = this.getField();
		final FieldIdItem field_item = dex.getFieldIdItem(field_idx);
		final String field_name = dex.getFieldName(field_idx);
		final String class_name = dex.getTypeName(field_item.getClassIdx());
		final String type_name = dex.getTypeName(field_item.getTypeIdx());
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

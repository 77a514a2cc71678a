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
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueIntSymbolic;
import com.zenlero.execute.symbolic.value.ValueRealSymbolic;
import com.zenlero.execute.symbolic.value.ValueReference;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * An IGET instruction, such as iget and iget-object instruction.
 * 
 * <p>An <em>IGET instruction</em> has the form:
 * iget[/wide/object] vA, vB, fieldref@CCCC
 *   format = 22c
 * </p>
 * 
 */
public class IGET extends StandardInstruction {

	/**
	 * Constructs a IGET instruction.
	 * 
	 * @param opcode    the opcode of the instruction
	 * @param mnemonic  the mnemonic of the instruction
	 * @param rt        the destination register
	 * @param ro        the object register
	 * @param fieldref  the field reference
	 * @param pos       the position of the IGET instruction
	 * @throws IOException
	 */
	public IGET(int opcode, String mnemonic, int rt, int ro, int fieldref, int pos) throws IOException {
		// Register slot 0 is the destination vA and slot 1 is the object register vB. Operand 0 is
		// the index into the dex field table.
		super(opcode, mnemonic, "22c", new int[] {rt, ro}, new long[] {fieldref}, pos);
	}

	/**
	 * Constructs a IGET instruction from a given code stream.
	 */
	protected IGET(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Tests the equality of two IGET instructions.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IGET) || !super.equals(o))
			return false;
		return true;
	}

	/**
	 * Returns the destination register.
	 */
	public int getDestination() {
		return getRegister(0);
	}
	
	/**
	 * Returns the object register.
	 */
	public int getObjectRegister() {
		return getRegister(1);
	}

	/**
	 * Returns the field index of the targeted field.
	 */
	public int getField() {
		return (int) getOperand(0);
	}
	
	/**
	 * Runs this instruction from a given state.
	 * 
	 * @param apk    the Apk file of the app to test
	 * @param opts   the options of ZenleRo
	 * @param sigma  the state to run
	 * @return the set of possible next states
	 */
	@Override
	public List<State> run(Apk apk, Options opts, State sigma) {
		List<State>    next_states  = new LinkedList<State>();
		Printer        printer      = opts.getPrinter();
		Value          v;
		Dex            dex;
		Value          receiver;
		int            field, field_type_idx;
		HeapElement    receiverObj = null;
		String         fieldTypeName;

		setUpBeforeRunning(apk, opts, sigma);
		
		if (!sigma.isSink()) {
			dex          = apk.getDex();
			receiver     = sigma.getRegister(getObjectRegister());

			// Only a reference can be dereferenced. Any other value ends the path.
			if (!(receiver instanceof ValueReference)) {
				printer.printIfVerbose(" -- the receiver register does not contain a reference");
				sigma.setSinkWithMessage(printer);
			} else if (receiver.isNull() || receiver.canBeNull(sigma)) {
				printer.printIfVerbose(" -- the receiver can be null");
				sigma.setSinkWithMessage(printer);
			} else {
				field           = getField();
				field_type_idx  = (dex.getFieldIdItem(field)).getTypeIdx();
				fieldTypeName   = dex.getTypeName(field_type_idx);
				v               = null;
				
				// Only concrete heap references have a heap element. For a symbolic reference,
				// receiverObj stays null, so each read produces a new, unstored symbolic value,
				// and two reads of the same field are unrelated.
				if (receiver instanceof ValueReferencePrimitive) {
					receiverObj = sigma.getHeapElement(((ValueReferencePrimitive) receiver).getLocation());
					v           = receiverObj.get(field);
				}
				
				if (v == null) {					
					printer.printIfVerbose(" -- unknown field value");
					// Field types are dex type descriptors. Boolean, byte, short, char, int and
					// long all get the Int sort, and float and double get the Real sort.
					if ("V".equals(fieldTypeName)) {
						printer.printIfVerbose(" -- error, field with type void");
						sigma.setSinkWithMessage(printer);
					} else if ("Z".equals(fieldTypeName) || "B".equals(fieldTypeName) ||
							"S".equals(fieldTypeName)    || "C".equals(fieldTypeName) ||
							"I".equals(fieldTypeName)    || "J".equals(fieldTypeName)) {
						printer.printIfVerbose(" -- generating symbolic integer value");
						v   = new ValueIntSymbolic();
						// The new symbol is declared in the path condition so that later
						// assertions can refer to it.
						sigma.addIntConstraint(String.format("(declare-fun %s () Int)", v.getSMTLIBValue()));
						// Storing the fresh value makes later reads of this field on the same
						// object return the same symbol.
						if (receiverObj != null)
							receiverObj.set(field, v);
						sigma.moveToNextInstruction();
					} else if ("F".equals(fieldTypeName) || "D".equals(fieldTypeName)) {
						printer.printIfVerbose(" -- generating symbolic float value");
						v   = new ValueRealSymbolic();
						sigma.addRealConstraint(String.format("(declare-fun %s () Real)", v.getSMTLIBValue()));
						if (receiverObj != null)
							receiverObj.set(field, v);
						sigma.moveToNextInstruction();
					} else if ((fieldTypeName.startsWith("L") && fieldTypeName.endsWith(";")) || fieldTypeName.startsWith("[")) {
						printer.printIfVerbose(" -- generating symbolic reference value");
						v   = new ValueReferenceSymbolic(field_type_idx, fieldTypeName);
						sigma.addIntConstraint(String.format("(declare-fun %s () Int)", v.getSMTLIBValue()));
						if (receiverObj != null)
							receiverObj.set(field, v);
						sigma.moveToNextInstruction();
					} else {
						printer.printIfVerbose(" -- error, field with unknown type");
						sigma.setSinkWithMessage(printer);
					}
				} else {
					printer.printIfVerbose(" -- known field value");
					sigma.moveToNextInstruction();
				}
				
				sigma.setRegister(getDestination(), v);
			}
		}
		
		printer.printlnIfVerbose();
		next_states.add(sigma);
		return next_states;
	}
	
	/**
	 * Translates to CLP term rules.
	 */
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options opts) {
		List<CLPRule>         clp_rules = new LinkedList<CLPRule>();
		CLPRule               rule;
		String 	              c; 
		Dex                   dex = apk.getDex();
		int                   d, i;
		String                f;
		Value[]                   args_nth, args_get;
		PredSymbol            p_nth, p_get;
		Atom                  nth, get;

		f = dex.getFieldName(getField());
		d = getDestination();
		i = getObjectRegister();
		// The object reference must be greater than 0.
		c = String.format("(assert (> IV%d 0))%s", i, id(d));
		
		p_nth   = new PredSymbol("nth", 3);
		// The body chains an nth atom over IA, IV i and O with a get_field atom that ties O to the
		// field term. For example, with field "x", object register v2 and destination v1, these
		// are nth(IA, IV2, O) and get_field(O, (f_x OV1)).
		args_nth = new Value[] {new ValueCLP("IA"), new ValueCLP("IV" + i), new ValueCLP("O")};
		nth      = new Atom(p_nth, args_nth);

		p_get   = new PredSymbol("get_field", 2);
		args_get = new Value[] {new ValueCLP("O"), new ValueCLP(String.format("(f_%s OV%d)", f, d))};
		get      = new Atom(p_get, args_get);
		// The head depends on whether the destination overwrites the object register.
		rule = new CLPRule((d == i ? getInputAtom() : getInputAtom(d)), c, new Atom[] {nth, get, getSuccessor().getOutputAtom()});
		clp_rules.add(rule);
		
		return clp_rules;
	}

	/**
	 * Translates to CLP array rules.
	 */
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options opts) {
		List<CLPRule>  clp_rules = new LinkedList<CLPRule>();
		CLPRule        rule;
		String 	       c; 
		Dex            dex = apk.getDex();
		int            pos, d, i;

		// This is the field's position among the instance fields of its defining class, and it is
		// used as the inner array index.
		pos  = dex.getInstanceFieldPositionInDefiningClass(getField());
		d    = getDestination();
		i    = getObjectRegister();
		// For example, with the object in v2, position 3 and destination v1, this requires IV2 > 0
		// and (select (select IA IV2) 3) = OV1.
		c    = String.format("(assert (> IV%d 0))(assert (= (select (select IA IV%d) %d) OV%d))%s", i, i, pos, d, id(d));
		rule = new CLPRule((d == i ? getInputAtom() : getInputAtom(d)), c, new Atom[] {getSuccessor().getOutputAtom()});
		clp_rules.add(rule);

		return clp_rules;
	}
	
	/**
	 * Returns the string representing this instruction in a given dex file.
	 */
	@Override
	public String toStringInDex(Dex dex) {
		int          field_idx;
		FieldIdItem  field_item;
		String       field_name, class_name, type_name;
		// The instruction text is followed by class, field name and type, as in " (field =
		// LFoo;->count:I)".
		StringBuilder sb = new StringBuilder(toString());
		
		field_idx    = getField();
		field_item   = dex.getFieldIdItem(field_idx);
		field_name   = dex.getFieldName(field_idx);
		class_name   = dex.getTypeName(field_item.getClassIdx());
		type_name    = dex.getTypeName(field_item.getTypeIdx());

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

/*
 * Models check-cast, which tests that a register holds a reference whose type can be converted to
 * a given type. During symbolic execution, run either advances the state or turns it into a sink;
 * it never forks and returns exactly the one state it received. The CLP encodings emit one rule
 * for each subtype index that dex.getSub returns for the target type. Each rule requires the type
 * slot of the referenced object to equal that subtype, so an empty set yields no rules.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexClassManager;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueReference;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class of reference type comparing check-cast instruction. <br>
 * The check-cast instruction is performed by CAST instruction objects.
 */

public class CAST extends StandardInstruction {
	
	protected CAST(int opcode, int arg, CodeItem codeItem, int position, DexInputStream dis) throws IOException {
		super(opcode, arg, codeItem, position, dis);
	}
	
	/**
	 * Builds check-cast directly: opcode 0x1f, format 21c, the tested register as register 0 and
	 * the type index as operand 0.
	 */
	public CAST(int referenceRegister, int type_idx, int position) throws IOException {
		super(0x1f, "check-cast", "21c", new int[]{referenceRegister}, new long[] {type_idx}, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof CAST && super.equals(o))
			return true;
		return false;
	}
	
	/**
	 * A register bearing the reference to test.
	 * 
	 * @return the register bearing the reference to test.
	 */
	public int getReferenceRegister() {
		return getRegister(0);
	}
	
	/**
	 * The index of the type to compare the reference with.
	 * 
	 * @return the index of the type to compare the reference with.
	 */
	public int getTypeIdx() {
		return (int) getOperand(0);
	}
	
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);
		
		// setUpBeforeRunning may already have made the state a sink, and in that case nothing else
		// is checked.
		if (!sigma.isSink()) {
			Dex dex = apk.getDex();
			Value v = sigma.getRegister(getReferenceRegister());
			
			// A register that holds no reference value cannot be checked, so the path ends as a
			// sink.
			if (!(v instanceof ValueReference)) {
				printer.printIfVerbose(" -- the value in the reference-bearing register is not a reference");
				sigma.setSinkWithMessage(printer);
			}
			else if (v.isNull()) {
				printer.printIfVerbose(" -- null reference -- checked");
				sigma.moveToNextInstruction();
			}
			else {
				int type_idx;
				// A cast to the Object type index succeeds without consulting the class hierarchy.
				if ((type_idx = getTypeIdx()) == dex.getObjectIdx()) { // Every reference is a subclass of Object 
					printer.printIfVerbose(" -- destination type = Object -- checked");
					sigma.moveToNextInstruction();
				} else {
					long class_idx = ((ValueReference) v).getTypeIdx();
					String subclass = ((ValueReference) v).getTypeName();
					String superclass = dex.getTypeName(type_idx);
					// Types without a DEX class index are compared by name through the library
					// check, others by type index. The answer is three-valued: FALSE and any value
					// other than TRUE end the path, and only TRUE advances.
					switch (class_idx == HeapElement.NO_CLASS_IDX ? dex.isSubclass_library(subclass, superclass) : dex.isSubclass(class_idx, type_idx)) { // NO_CLASS_IDX means that the class is missing from the DEX
					case DexClassManager.FALSE:
						printer.printIfVerbose(String.format(" -- cannot cast %s (type_idx=%#x) to %s (type_idx=%#x)", subclass, class_idx, superclass, type_idx));
						sigma.setSinkWithMessage(printer);
						break;
					case DexClassManager.TRUE:
						printer.printIfVerbose(" -- checked");
						sigma.moveToNextInstruction();
						break;
					default:
						printer.printIfVerbose(" -- could not check");
						sigma.setSinkWithMessage(printer);
					}
				}
			}
		}
		
		printer.printlnIfVerbose();
		nextStates.add(sigma);
		return nextStates;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		Dex dex = apk.getDex();
		Set<Long> subclasses = dex.getSub(getTypeIdx());
		for (long subclass : subclasses) {
			@SuppressWarnings("unchecked")
			PredSymbol p_nth = new PredSymbol("nth", 3); // p_nth(IA, a, (subclass _subclass))
			// The object's list at IA[IVr] must start with the subclass index, and cons binds the
			// rest to a fresh variable named after it, e.g. subclass 7 gives (cons 7 _7).
			Value[] args_nth = {new ValueCLP("IA"), new ValueCLP("IV" + getRegister(0)), new ValueCLP(String.format("(cons %d _%d)", subclass, subclass))};
			Atom nth = new Atom(p_nth, args_nth);
			rules.add(new CLPRule(getInputAtom(), id(), nth, getSuccessor().getOutputAtom()));
		}
		return rules;
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		Dex dex = apk.getDex();
		Set<Long> subclasses = dex.getSub(getTypeIdx());
		for (long subclass : subclasses) {
			// Element 0 of the referenced object holds its type index, which must equal this
			// subclass; each subclass gives a separate alternative rule.
			String c = String.format("(assert (= %d (select (select IA IV%d) 0)))%s", // subclass
							  subclass, 
							  getReferenceRegister(),
											 id());							
			rules.add(new CLPRule(getInputAtom(), c, getSuccessor().getOutputAtom()));
		}
		return rules;
	}
	
}

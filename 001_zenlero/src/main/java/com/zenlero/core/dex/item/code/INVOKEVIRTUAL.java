/*
 * Models the invoke-virtual instruction, both for the symbolic executor and for translation into
 * CLP rules. run first checks the receiver register and tries to simulate the callee directly. If
 * that fails, it resolves the target from the receiver object's recorded class and pushes a new
 * activation frame with the arguments copied into the callee's last registers. The two CLP
 * translations resolve the method from the class that declares it, then walk the subclass tree
 * through lookup to map each class index to the entry-point predicate it dispatches to, emitting
 * one rule per class. A MOVERESULT that directly follows the call is folded into the same step,
 * both in run and in the rules.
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
import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.execute.symbolic.Configuration;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;
import com.zenlero.execute.symbolic.value.ValueReference;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The <code>invoke-virtual</code> instruction.
 */
public class INVOKEVIRTUAL extends InvokeInstruction {

	/**
	 * Create a new default instance.
	 * 
	 * @param opcode
	 * @param arg
	 * @param code_item
	 * @param in
	 * @throws IOException 
	 */
	protected INVOKEVIRTUAL(final int opcode, final int arg, final CodeItem code_item, final int offset, final 
			DexInputStream in) throws IOException {
		super(opcode, arg, code_item, offset, in);
	}

	/**
	 * Create a new instance.
	 * 
	 * @param method_idx
	 * @param registers
	 * @throws IOException 
	 */
	public INVOKEVIRTUAL(final int method_idx, final int[] registers, final int offset) throws IOException {
		// Opcode 110 in format 35c, with the method index as the single operand and the receiver
		// in register 0.
		super(110, "invoke-virtual", "35c", registers, new long[] { method_idx }, offset);
	}

	@Override
    public boolean equals(final Object o) {
		if (o instanceof INVOKEVIRTUAL && super.equals(o)) {
			return true;
		}
		return false;
	}

	@Override
	public List<State> run(final Apk apk, final Options options, 
			final State sigma) {
		// Always a one-element list holding the same sigma, whether it advanced, pushed a callee
		// frame or became a sink.
		final List<State> next_states = new LinkedList<>();
		final Printer printer = options.getPrinter();
		this.setUpBeforeRunning(apk, options, sigma);
		if (!sigma.isSink()) {
			final Dex dex = apk.getDex();
			String problem = null;
			final int method_idx = this.getMethodIdx();
			final String method_signature =  dex.getMethodSignature(method_idx);
			printer.printIfVerbose(String.format(" -- method %s", method_signature));
			final Value receiver = sigma.getRegister(this.getRegister(0));
			if (!(receiver instanceof ValueReference)) {
				problem = " -- the receiver register does not contain a reference";
			} else if (receiver.isNull() || receiver.canBeNull(sigma)) {
				problem = " -- the receiver can be null";
			} else { 
				// try to simulate the invoked method directly
				if (simulateInstanceMethod(apk, options, sigma,
						method_signature, receiver, this.getAllRegisters())) {
					// The simulation can itself turn sigma into a sink, in which case the
					// instruction pointer is left where it is.
					if (!sigma.isSink()) {
						// move to the next instruction and consume an immediately following MOVERESULT
						sigma.moveToNextInstruction();
						Instruction ins;
						if ((ins = sigma.getCurrentInstruction()) instanceof MOVERESULT) {
							printer.printlnIfVerbose();
							printer.printIfVerbose(ins);
							final int d = ((MOVERESULT) ins).getDestination();
							// The value comes from the state's method-result slot filled by the
							// simulation, so the MOVERESULT is consumed here rather than run as a
							// separate step.
							sigma.setRegister(d, sigma.getMethodResult());
							sigma.moveToNextInstruction();
						}
					}
				} else {
					// if symbolic, can't do much; if not symbolic, get the
					// right EncodedMethod instance by performing lookup
					// in analogy with virtual tables (if no such java-equivalent
					// method is found, then it's an error)
					
					if (receiver instanceof ValueReferenceSymbolic) {
						problem = " -- symbolic receiver";
					} else {
						
						// Here the receiver is a non-null reference that is not a
						// ValueReferenceSymbolic, and the cast relies on it being a
						// ValueReferencePrimitive.
						final HeapElement receiver_obj = sigma.getHeapElement(((ValueReferencePrimitive)
								receiver).getLocation());
						if (receiver_obj.getClassIdx()==HeapElement.NO_CLASS_IDX) {
							// the class idx is unknown, so we don't know which method to invoke
							problem = " -- receiver's class_idx = ?";
						} else {
							// Dispatch starts from the heap object's own class, not from the class
							// in the method reference, so an override in a subclass is the one
							// found.
							final EncodedMethod target = dex.staticLookup(
									receiver_obj.getClassIdx(), dex.getMethodIdItem(method_idx));
							if (target == null) {
								problem = " -- method not found";
							} else {
								final CodeItem code_target = dex.getCodeItem((int) target.getMethodIdx());
								if (code_target != null) {
									// move to next one *before* pushing onto the activation stack
									sigma.moveToNextInstruction();
									printer.printIfVerbose(String.format(" -- code found -- " +
											"invoking method %s of class %s",
											dex.getMethodSignature((int) target.getMethodIdx()), 
											dex.getTypeName(target.getMethodIdItem().getClassIdx())));
									final Configuration conf2 = new Configuration(code_target);
									final int n = this.getNumberOfRegisters();
									// For example, a callee with 6 registers called with 2
									// argument registers gets the arguments in registers 4 and 5
									// (p = 4).
									final int p = conf2.getRegistersSize() - n;
									// arguments go into the last n registers of the callee
									for (int i=0; i<n; i++) {
										conf2.setRegister(i+p, sigma.getRegister(this.getRegister(i)));
									}
									sigma.pushActivationStack(conf2);
								} else {
									problem = " -- code not found";
								}
							}
						}
					}
				}
			}
			
			// Every failure path ends here: no frame is pushed, the reason is printed and the
			// state becomes a sink.
			if (problem != null) {
				printer.printIfVerbose(problem);
				sigma.setSinkWithMessage(printer);
			}
			
		}
		printer.printlnIfVerbose();
		next_states.add(sigma);
		return next_states;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(final Apk apk, final Options options) {
		// Unlike run, resolution here is static, from the class that declares the referenced
		// method. A missing target or missing code produces a single code-not-found rule instead
		// of call rules.
		final List<CLPRule> rules = new LinkedList<>();
		
		final Dex dex = apk.getDex();
		final int method_idx = this.getMethodIdx();
		final MethodIdItem method = dex.getMethodIdItem(method_idx);
		final int class_idx = method.getClassIdx();
		final EncodedMethod target = dex.staticLookup(class_idx, method);
		if (target == null) {
			rules.add(this.getCodeNotFoundRule(method_idx));
		} else {
			final CodeItem code_target = dex.getCodeItem((int) target.getMethodIdx());
			if (code_target == null) {
				rules.add(this.getCodeNotFoundRule(method_idx));
			} else {
				final int i = this.getRegister(0);
				// The constraint requires the receiver's register value IVi to be positive.
				final StringBuilder c = new StringBuilder(String.format(
						"(assert (> IV%d 0))", i));
				boolean moveresult = false;
				int d = -1;
				Instruction successor = this.getSuccessor();
				// With a following MOVERESULT, its destination OVd is tied to the callee result
				// RR, and the emitted rule continues at the instruction after the MOVERESULT.
				if (successor instanceof MOVERESULT) {
					moveresult = true;
					d = ((MOVERESULT) successor).getDestination();
					c.append(String.format("(assert (= OV%d RR))%s", d, id(d)));
					successor = successor.getSuccessor();
				} else {
					c.append(id());
				}
				Atom call = null;
				Atom next = null;
				
				// look for all possible methods that could be called by this 
				// instruction, according to the given class_idx (called_method_idx)
				// NB: we get the *entrypoint* of the method to call, not its args!
				final Map<Long,PredSymbol> map = new HashMap<>();
				// The statically resolved entry point is seeded under the declaring class, so
				// lookup can hand it to subclasses that don't override.
				map.put((long) class_idx, dex.getEntryPoint((int) target.getMethodIdx()));
				this.lookup(dex, options.getPrinter(), method, class_idx, map);
				// One rule per map entry. For example, declaring class 7 with subclass 8
				// overriding and subclass 9 not overriding gives three rules, and 9's rule reuses
				// 7's entry predicate.
				for (final Map.Entry<Long, PredSymbol> pair : map.entrySet()) {
					// first call the nth/3 predicate to find out the correct called class_idx and entrypoint p
					final PredSymbol p_nth = new PredSymbol("nth", 3);
					// The nth/3 atom matches the receiver's cell in IA at IVi against a cons
					// headed by this entry's class index, so only the rule for the object's class
					// applies.
					final Value args_nth[] = {
						new ValueCLP("IA"), 
						new ValueCLP(new StringBuilder("IV").append(i).toString()),
						new ValueCLP(String.format("(cons %d _%d)", pair.getKey(), pair.getKey()))
					};
					final Atom nth = new Atom(p_nth, args_nth);
					
					// then, call the found entrypoint predicate
					final PredSymbol p_call = pair.getValue();
					final int n = p_call.getArity();
					final Value args_call[] = new Value[n];
					// Entry predicates take the callee's registers followed by five state
					// arguments. The leading m registers are set to 0 and the caller's argument
					// registers fill the rest; for example, arity 9 with 2 argument registers
					// gives m = 2, positions 2 and 3 get the IV terms, and positions 4 to 8 get
					// the state.
					final int m = n-5-this.getNumberOfRegisters();
					for (int k=0; k<m; k++) {
						args_call[k] = new ValueCLP("0");
					}
					for (int k=m; k<n-5; k++) {
						args_call[k] = new ValueCLP(
								new StringBuilder("IV")
								.append(this.getRegister(k-m))
								.toString());
					}
					args_call[n-5] = new ValueCLP("IA");
					args_call[n-4] = new ValueCLP("IN");
					args_call[n-3] = new ValueCLP("AA");
					args_call[n-2] = new ValueCLP("NN");
					// "_" when no MOVERESULT follows, leaving the callee's result unconstrained.
					args_call[n-1] = new ValueCLP(moveresult? "RR":"_");
					call = new Atom(p_call, args_call);
					// The callee's output heap AA and NN feed the successor's input.
					next = successor.getOutputAtom("AA", "NN", "OA", "ON", "R");
					rules.add(new CLPRule(
						moveresult ? this.getResultInputAtom(d) : this.getInputAtom(),
						c.toString(),new Atom[] {nth, call, next}));
				}
			}
		}
		
		return rules;
	}
	
	@Override
	public List<CLPRule> toCLPArrayRule(final Apk apk, final Options options) {
		final List<CLPRule> rules = new LinkedList<>();
		
		final Dex dex = apk.getDex();
		final int method_idx = this.getMethodIdx();
		final MethodIdItem method = dex.getMethodIdItem(method_idx);
		final int class_idx = method.getClassIdx();
		final EncodedMethod target = dex.staticLookup(class_idx, method);
		if (target == null) {
			rules.add(this.getCodeNotFoundRule(method_idx));
		} else {
			final CodeItem code_target = dex.getCodeItem((int) target.getMethodIdx());
			if (code_target == null) {
				rules.add(this.getCodeNotFoundRule(method_idx));
			} else {
				final int i = this.getRegister(0);
				final StringBuilder c = new StringBuilder(String.format(
						"(assert (> IV%d 0))", i));
				boolean moveresult = false;
				int d = -1;
				Instruction successor = this.getSuccessor();
				if (successor instanceof MOVERESULT) {
					moveresult = true;
					d = ((MOVERESULT) successor).getDestination();
					c.append(String.format("(assert (= OV%d RR))%s", d, id(d)));
					successor = successor.getSuccessor();
				} else {
					c.append(id());
				}
				// cc completes the equality opened per entry in ccc: the receiver object's class
				// index is element 0 of the object array IA[IVi].
				final String cc = String.format("(select (select IA IV%d) 0)))%s", i, c.toString());
				Atom call = null;
				Atom next = null;
				
				// look for all possible methods that could be called by this 
				// instruction, according to the given class_idx (called_method_idx)
				final Map<Long,PredSymbol> map = new HashMap<>();
				map.put((long) class_idx, dex.getEntryPoint((int) target.getMethodIdx()));
				this.lookup(dex, options.getPrinter(), method, class_idx, map);
				for (final Map.Entry<Long, PredSymbol> pair : map.entrySet()) {
					final String ccc = String.format(
						"(assert (= %d %s", pair.getKey(), cc);
					final PredSymbol p = pair.getValue();
					final int n = p.getArity();
					final Value args[] = new Value[n];
					final int m = n-5-this.getNumberOfRegisters();
					for (int k=0; k<m; k++) {
						args[k] = new ValueCLP("0");
					}
					for (int k=m; k<n-5; k++) {
						args[k] = new ValueCLP(
								new StringBuilder("IV")
								.append(this.getRegister(k-m))
								.toString());
					}
					args[n-5] = new ValueCLP("IA");
					args[n-4] = new ValueCLP("IN");
					args[n-3] = new ValueCLP("AA");
					args[n-2] = new ValueCLP("NN");
					args[n-1] = new ValueCLP(moveresult? "RR":"_");
					call = new Atom(p, args);
					next = successor.getOutputAtom("AA", "NN", "OA", "ON", "R");
					// The array variant has no nth atom; the constraint ccc alone picks the rule
					// matching the object's class.
					rules.add(new CLPRule(
						moveresult ? this.getResultInputAtom(d) : this.getInputAtom(),
							ccc, new Atom[] {call, next}));
				}
			}
		}
		
		return rules;
	}
	
	/**
	 * Walks direct subclasses depth-first. Each subclass gets its own entry point if its class
	 * data has a method with the same signature, and otherwise its parent's. Subclasses not
	 * defined in this dex, or with no class data, are skipped together with their descendants.
	 */
	private void lookup(final Dex dex, final Printer printer, final MethodIdItem method, 
			final long class_idx, final Map<Long,PredSymbol> pairs) {
		final Set<Long> subclasses = dex.getDirectSub(class_idx);
		for (final long subclass_idx : subclasses) {
			final ClassDefItem c = dex.getClassDefItemWithIdx(subclass_idx);
			if (c == null) {
				printer.printlnIfVerbose(" -- subclass not defined in this dex file");
				continue;
			}
			final long class_data_off = c.getClassDataOff();
			if (class_data_off > 0) {
				final ClassDataItem class_data_item = (ClassDataItem) dex.getDataAtOffset(class_data_off);
				final EncodedMethod m = class_data_item.getMethodWithSameSignature(method);
				if (m != null) {
					pairs.put(subclass_idx, dex.getEntryPoint((int) m.getMethodIdx()));
				} else {
					// the subclass inherits the entrypoint of its superclass
					pairs.put(subclass_idx, pairs.get(class_idx));
				}
				this.lookup(dex, printer, method, subclass_idx, pairs);
			} else {
				printer.printlnIfVerbose(" -- subclass with no data");
			}
		}
	}
	
}

/*
 * Holds one symbolic execution path. It keeps integer and real path conditions as SMT-LIB text, a
 * stack of activation configurations, a queue of pending activity class indices, a heap,
 * per-instruction run counts, the last method result and a flag that ends the path. Register, pc
 * and instruction calls act on the top configuration. The copy constructor duplicates
 * configurations, heap and counters so that branches can diverge.
 */
package com.zenlero.execute.symbolic;

import com.zenlero.Printer;
import com.zenlero.clp.translate.Translator;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

public class State {
	private final StringBuilder phi_int;
	private final StringBuilder phi_real;
	private final LinkedList<Configuration> alpha;
	private final LinkedList<Long> pi;
	private final Heap mu;
	// How often each instruction has run on this path, keyed by identity.
	private final Map<Instruction, Integer> runs;
	private Value methodResult;
	private boolean sink;
	
	public State() {
		sink = false;
		phi_int = new StringBuilder();
		phi_real = new StringBuilder();
		alpha = new LinkedList<Configuration>();
		pi = new LinkedList<Long>();
		mu = new Heap();
		runs = new IdentityHashMap<Instruction, Integer>();
	}
	
	public State(State sigma) {
		if (sigma == null) {
			throw new IllegalArgumentException("cannot copy a null state");
		}
		// Configurations and heap elements are copied here, while Value objects, Instruction keys
		// and methodResult stay shared with the source state.
		phi_int = new StringBuilder(sigma.phi_int);
		phi_real = new StringBuilder(sigma.phi_real);
		
		alpha = new LinkedList<Configuration>();
		for (Configuration conf : sigma.alpha) {
			alpha.add(new Configuration(conf));
		}
		
		pi = new LinkedList<Long>();
		for (long idx : sigma.pi) {
			pi.add(idx);
		}
		
		mu = new Heap(sigma.mu);
		runs = new IdentityHashMap<Instruction, Integer>(sigma.runs);
		methodResult = sigma.methodResult;
		sink = sigma.sink;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof State) {
			State obj = (State) o;
			// Run counts take no part in equality.
			return sink == obj.sink &&
					phi_int.toString().equals(obj.phi_int.toString()) && phi_real.toString().equals(obj.phi_real.toString()) &&
					alpha.equals(obj.alpha) && pi.equals(obj.pi) && mu.equals(obj.mu) &&
					(methodResult == obj.methodResult || (methodResult != null && methodResult.equals(obj.methodResult)));
		} else {
			return false;
		}
	}
	
	public String getIntPathCondition() {
		return phi_int.toString();
	}
	
	public void addIntConstraint(String constraint) {
		// Text is appended with no separator, so each constraint must be a complete S-expression
		// on its own.
		phi_int.append(constraint);
	}
	
	public String getRealPathCondition() {
		return phi_real.toString();
	}
	
	public void addRealConstraint(String constraint) {
		phi_real.append(constraint);
	}
	
	public boolean activationStackIsEmpty() {
		return alpha.isEmpty();
	}
	
	public void popActivationStack() {
		alpha.pop();
	}
	
	public void pushActivationStack(Configuration conf) {
		// The first list element is the top of the stack, and push and pop both work at the head.
		alpha.push(conf);
	}

	public Instruction getCurrentInstruction() {
		// LinkedList throws NoSuchElementException when the activation stack is empty, and the
		// same holds for every method here that reads the top configuration.
		return alpha.getFirst().getCurrentInstruction();
	}

	/**
	 * Counts one more run of the current instruction and returns how often it has run on this path.
	 */
	public int countRun() {
		// merge stores 1 on the first run and adds 1 on each later one, so the third call on the
		// same instruction returns 3. Keys compare by identity, so two equal but distinct
		// Instruction objects are counted apart.
		return runs.merge(getCurrentInstruction(), 1, Integer::sum);
	}

	public void moveToNextInstruction() {
		alpha.getFirst().moveToNextInstruction();
	}

	public void moveToInstructionAtPosition(int position) {
		alpha.getFirst().moveToInstructionAtPosition(position);
	}
	
	public Value getRegister(int i) {
		return alpha.getFirst().getRegister(i);
	}
	
	public void setRegister(int i, Value v) {
		alpha.getFirst().setRegister(i, v);
	}
	
	public boolean pendingActivitiesStackIsEmpty() {
		return pi.isEmpty();
	}

	public long popPendingActivitiesStack() {
		// Pushes append at the tail and pops take the head, so indices leave in the order they
		// were added.
		return pi.removeFirst();
	}
	
	public void pushPendingActivitiesStack(long activityClassIdx) {
		pi.add(activityClassIdx);
	}
	
	public HeapElement getHeapElement(int location) {
		return mu.get(location);
	}
	
	public int insertHeapElement(HeapElement element) {
		return mu.insert(element);
	}
	
	public Value getMethodResult() {
		return methodResult;
	}
	
	public void setMethodResult(Value v) {
		methodResult = v;
	}
	
	public boolean isSink() {
		return sink;
	}
	
	public void setSink() {
		this.sink = true;
	}
	
	public void setSinkWithMessage(Printer printer) {
		this.sink = true;
		printer.printIfVerbose(" -- stopping path execution");
	}
	
	public void setSinkWithMessage(String message, Printer printer) {
		this.sink = true;
		printer.printIfVerbose(message);
	}
	
	public String showActivationStack() {
		StringBuilder sb = new StringBuilder();
		for (Configuration conf : alpha) {
			sb.append(conf);
			sb.append("::");
		}
		// Configurations are listed top first, each followed by "::", and the list ends with
		// empty_stack.
		sb.append("empty_stack");
		return sb.toString();
	}
	
	public String showHeap() {
		return mu.toString();
	}
	
	public State copy() {
		return new State(this);
	}


	@Override
	public String toString() {
		// Path conditions are shown through the Translator rather than as raw SMT-LIB text.
		Translator t = new Translator();
		return String.format(""
				+ "[\n"
				+ "  phi_int = %s\n"
				+ "  phi_real = %s\n"
				+ "  alpha = %s\n"
				+ "  pi = %s\n"
				+ "  mu = %s\n"
				+ "  methodResult = %s\n"
				+ "  sink = %s\n"
				+ "]",
				t.translateConstraint(phi_int.toString()),
				t.translateConstraint(phi_real.toString()),
				showActivationStack(),
				pi,
				showHeap(),
				methodResult,
				sink);
	}
}

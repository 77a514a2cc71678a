/*
 * Runs each entry point of an APK symbolically and collects the final states of its paths. Each
 * start state has the entry's code as its only activation, an activity object on the heap and a
 * symbolic Bundle reference. A depth-first worklist then runs one instruction at a time. A path
 * ends when it is marked sink, exceeds the run limit or throws.
 */
package com.zenlero.execute.symbolic;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.MethodIdItem;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.execute.symbolic.heapelement.HeapActivity;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SymbolicExecutor {
	private final Apk apk;
	private final Dex dex;
	private final Options options;
	private final Printer printer;
	private final List<EncodedMethod> entries;
	
	public SymbolicExecutor(Apk apk, Options options) throws IOException {
		this.apk = apk;
		this.dex = apk.getDex();
		this.options = options;
		this.printer = options.getPrinter();
		this.entries = apk.getEntryPoints();
	}
	
	public List<State> run() {
		
		List<State> results = new LinkedList<State>();
		if (entries.isEmpty()) {
			printer.printlnIfVerbose("No entry point found");
			return results;
		}
		
		// A negative Bundle class index aborts the whole run before any entry point is tried.
		int bundle_class_idx = dex.getClassIdx("Landroid/os/Bundle;");
		if (bundle_class_idx < 0) {
			throw new IllegalStateException("found no reference to Landroid/os/Bundle;");
		}
		
		for (EncodedMethod method : entries) {
			State start = new State();
			MethodIdItem method_id_item = method.getMethodIdItem();
			printer.printlnIfVerbose(String.format("\n** RUNNING ENTRY POINT of class %s",
					dex.getTypeName(method_id_item.getClassIdx())));
			long method_idx = method.getMethodIdx();
			CodeItem code = dex.getCodeItem((int)method_idx);
			if (code == null) {
				throw new IllegalStateException("entry point with no associated code");
			}
			printer.printlnIfVerbose(dex.printMethod((int)method_idx));
			printer.printlnIfVerbose("*");
			Configuration conf = new Configuration(code);
			// The code must declare at least two registers, since the activity and the Bundle go
			// in the last two. With fewer, the index is negative and the exception escapes run.
			int size = conf.getRegistersSize();
			// add an uninitialised Activity object in V<n-2>
			long class_idx = method_id_item.getClassIdx();
			HeapActivity activity = new HeapActivity(class_idx, dex.getTypeName(class_idx));
			int location = start.insertHeapElement(activity);
			conf.setRegister(size -2, new ValueReferencePrimitive(location, activity));
			// add an undetermined Bundle object in V<n-1>
			Value bundleRef = new ValueReferenceSymbolic(bundle_class_idx, "Landroid/os/Bundle;");
			// The Bundle reference is an unknown integer, so it is declared in the path condition
			// before any constraint can mention it.
			start.addIntConstraint(String.format("(declare-fun %s () Int)", bundleRef.getSMTLIBValue()));
			conf.setRegister(size -1, bundleRef);
			start.pushActivationStack(conf);
			// run start state
			LinkedList<State> worklist = new LinkedList<State>();
			// push and pop both use the head, so the worklist is last-in first-out.
			worklist.push(start);
			while (!worklist.isEmpty()) {
				State sigma = worklist.pop();
				if (sigma.isSink()) {
					printer.printlnIfVerbose(sigma.showActivationStack());
					printer.printlnIfVerbose(String.format("*\nFinal state =\n%s%s", sigma, worklist.isEmpty() ? "" : "\n*\n* Running new state\n*"));
					results.add(sigma);
				} else {
					try {
						Instruction instruction = sigma.getCurrentInstruction();
						// A path whose next instruction would run more than maxRuns times ends here.
						if (options.maxRuns() >= 0 && sigma.countRun() > options.maxRuns()) {
							sigma.setSinkWithMessage(String.format("%s -- would run more than %d times -- stopping path execution", instruction, options.maxRuns()), printer);
							printer.printlnIfVerbose();
							// The sink state goes back on the worklist, so the next pop prints and
							// collects it like any other final state.
							worklist.push(sigma);
						} else for (State s : instruction.run(apk, options, sigma)) {
							worklist.push(s);
						}
					} catch (Exception e) {
						printer.printlnIfVerbose(String.format("\n*\nEXCEPTION: %s\n*\nFinal stack = %s\n*\nFinal heap = %s", e.toString(), sigma.showActivationStack(), sigma.showHeap()));
						sigma.setSink();
						results.add(sigma);
					}
				}
			}
		}
		return results;
	}
}

package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.Solver;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Comparison in format 23x: compares two registers and stores -1, 0 or 1 in the destination.
 * Opcode 0x31 is handled as an integer comparison and every other opcode as a real one.
 */
public class CMP extends StandardInstruction {
	/**
	 * Constructor
	 * 
	 * @param opcode
	 *            An integer, the code of the current instruction
	 * @param arg
	 *            An integer, the low byte of the first word of the current
	 *            instruction
	 * @param item
	 *            A CodeItem, the code item that is associated to the current
	 *            instruction
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 * @param rawCode
	 *            A DexInputStream, the raw code associated to the current
	 *            instruction
	 */
	protected CMP(int opcode, int arg, CodeItem item, int position,
			DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Constructor
	 * 
	 * @param opcode
	 *            An integer, the code of the current instruction
	 * @param mnemonic
	 *            A String, the the mnemonic of the current instruction
	 * @param reg_to_store_result
	 *            An integer, the register where the result will be stored
	 * @param reg1_to_test
	 *            An integer, the register that stores the first value to test
	 * @param reg2_to_test
	 *            An integer, the register that stores the second value to test
	 * @param position
	 *            An integer, the position (of the first word) of current
	 *            instruction in a dex file
	 */
	public CMP(int opcode, String mnemonic, int reg_to_store_result,
			int reg1_to_test, int reg2_to_test, int position)
			throws IOException {
		// The register order must stay destination, first, second, because the getters read
		// indices 0, 1 and 2. There are no literal operands.
		super(opcode, mnemonic, "23x", new int[] { reg_to_store_result,
				reg1_to_test, reg2_to_test }, new long[0], position);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CMP && super.equals(o))
			return true;
		return false;
	}

	/**
	 * Gets the register where the result is stored
	 * 
	 * @return An integer, the register where the result is stored
	 */
	public int getDestination() {
		return getRegister(0);
	}

	/**
	 * Gets the register that stores the first value to test
	 * 
	 * @return An integer, the register that stores the first value to test
	 */
	public int getRegister1ToTest() {
		return getRegister(1);
	}

	/**
	 * Gets the register that stores the second value to test
	 * 
	 * @return An integer, the register that stores the second value to test
	 */
	public int getRegister2ToTest() {
		return getRegister(2);
	}

	/**
	 * Returns either a single sink state or one state per outcome that can hold. Several outcomes
	 * fork the state.
	 */
	@Override
	public List<State> run(Apk apk, Options options, State sigma) {
		List<State> nextStates = new LinkedList<State>();
		Printer printer = options.getPrinter();
		setUpBeforeRunning(apk, options, sigma);
		// run the instruction
		if (!sigma.isSink()) {
			// retrieve the two values to test
			Value v1 = sigma.getRegister(getRegister1ToTest());
			Value v2 = sigma.getRegister(getRegister2ToTest());
			// integer comparison or real comparison
			boolean integer = (getOpcode() == 0x31);

			// compute the constraints
			Map<Integer, String> constraints = new HashMap<Integer, String>();
			// If a builder throws, sigma is already added as a sink here. The isSink check below
			// keeps it from being handled or added again.
			if (integer)
				try {
					constraints.put(0, v1.eqConstraint(v2));
					constraints.put(-1, v1.ltConstraint(v2));
					constraints.put(1, v1.gtConstraint(v2));
				} catch (IllegalArgumentException e) {
					printer.printIfVerbose(" -- integer comparison with a non-integer value");
					sigma.setSinkWithMessage(printer);
					nextStates.add(sigma);
				}
			else
				try {
					constraints.put(0, v1.eqRealConstraint(v2));
					constraints.put(-1, v1.ltRealConstraint(v2));
					constraints.put(1, v1.gtRealConstraint(v2));
				} catch (IllegalArgumentException e) {
					printer.printIfVerbose(" -- real comparison with a non-real value");
					sigma.setSinkWithMessage(printer);
					nextStates.add(sigma);
				}
			if (!sigma.isSink()) {
				boolean found = false;
				int k;
				// look for a case that holds without any constraint
				for (Map.Entry<Integer, String> entry : constraints.entrySet()) {
					k = entry.getKey();
					// Only the first entry found with an empty constraint is used, and the map's
					// iteration order is not tied to the keys. sigma itself is updated and the
					// loop stops, so this path yields exactly one state.
					found = "".equals(entry.getValue());
					if (found) {
						printer.printIfVerbose(String
								.format(" -- we have v%d %s v%d", 
										getRegister1ToTest(),
										k == 0 ? "==" : (k == -1 ? "<" : ">"),
										getRegister2ToTest()));
						sigma.setRegister(getDestination(),
								new ValueIntPrimitive(k));
						sigma.moveToNextInstruction();
						nextStates.add(sigma);
						break;
					}
				}
				// Fallback to the solver. sigma is never added on this path; each satisfiable
				// outcome gets its own copy instead.
				if (!found) {
					// test for satisfiability
					String pc = (integer ? sigma.getIntPathCondition() : sigma
							.getRealPathCondition());
					for (Map.Entry<Integer, String> entry : constraints.entrySet()) {
						k = entry.getKey();
						String cons = entry.getValue();
						// Plain string concatenation, so each constraint must be a complete
						// assertion that can be appended to the path condition.
						String pc_and_constraint = String.format("%s%s", pc,
								cons);
						// Only a result of 1 counts as satisfiable. Any other result drops that
						// outcome.
						if (Solver.SAT == (integer ? Solver
								.checkIntSat(pc_and_constraint) : Solver
								.checkRealSat(pc_and_constraint))) {
							found = true;
							printer.printIfVerbose(String
									.format(" -- v%d %s v%d is satisfiable",
											getRegister1ToTest(), k == 0 ? "=="
													: (k == -1 ? "<" : ">"),
											getRegister2ToTest()));
							// Each branch needs its own copy so that its constraint and
							// destination value do not leak into sibling branches.
							State sigma_and_constraint = new State(sigma);
							if (integer)
								sigma_and_constraint.addIntConstraint(cons);
							else
								sigma_and_constraint.addRealConstraint(cons);
							sigma_and_constraint.setRegister(getDestination(),
									new ValueIntPrimitive(k));
							sigma_and_constraint.moveToNextInstruction();
							nextStates.add(sigma_and_constraint);
						}
					}
				}
				// Reached when no outcome could be shown satisfiable; the state is turned into a
				// sink.
				if (!found) {
					printer.printIfVerbose(" -- cannot check");
					sigma.setSinkWithMessage(printer);
					nextStates.add(sigma);
				}
			}
		}
		// Runs on every path, including sink ones, so the verbose output always ends its line.
		printer.printlnIfVerbose();
		return nextStates;
	}

	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
		return toCLPArrayRule(apk,options);
	}

	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
		List<CLPRule> rules = new LinkedList<CLPRule>();
		int dest = getDestination();
		int reg1_to_test = getRegister1ToTest();
		int reg2_to_test = getRegister2ToTest();
		String id = id(dest);
		// One rule per outcome, matching the 0, -1 and 1 values that run stores in the
		// destination.
		rules.add(new CLPRule(getInputAtom(), String.format("(assert (= IV%d IV%d))(assert (= OV%d 0))%s", reg1_to_test, reg2_to_test, dest, id), new Atom[] { getSuccessor().getOutputAtom() }));
		rules.add(new CLPRule(getInputAtom(), String.format("(assert (< IV%d IV%d))(assert (= OV%d (- 1)))%s", reg1_to_test, reg2_to_test, dest, id), new Atom[] { getSuccessor().getOutputAtom() }));
		rules.add(new CLPRule(getInputAtom(), String.format("(assert (> IV%d IV%d))(assert (= OV%d 1))%s", reg1_to_test, reg2_to_test, dest, id), new Atom[] { getSuccessor().getOutputAtom() }));
		return rules;
	}
}

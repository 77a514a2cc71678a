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

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A If instruction, i.e., if-eq, if-ne, if-lt, if-ge, if-gt, and if-le instructions.
 * 
 * <p>A <em>if instruction</em> has the form:
 * if-cmp vA, vB, +CCCC
 *   format = 22t[0x32, 0x33, 0x34, 0x35, 0x36, 0x37]
 * </p>
 * 
 */
public class IF extends TargetInstruction {

	/**
	 * Constructs an if instruction.
	 * 
	 * @param opcode        the opcode of the instruction
	 * @param mnemonic      the mnemonic of the instruction
	 * @param register1     the first register to test
	 * @param register2     the second register to test
	 * @param offset        the offset of the target instruction
	 * @param pos           the position of the if instruction
	 * @throws IOException
	 */
	public IF(int opcode, String mnemonic, int register1, int register2, int offset, int pos) throws IOException {
		// Register slot 0 holds vA and slot 1 holds vB. The single operand is the branch offset,
		// which is read back later through getTarget.
		super(opcode, mnemonic, "22t", new int[] {register1, register2}, new long[] {offset}, pos);
	}

	/**
	 * Constructs an if instruction from a given code stream.
	 */
	protected IF(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Tests the equality of two if instructions.
	 */
	@Override
	public boolean equals(Object o) {
		// The class keeps no state of its own, so equality rests on the type check plus the
		// inherited comparison.
		if (!(o instanceof IF) || !super.equals(o))
			return false;
		return true;
	}

	/**
	 * Returns the register of the first value to test.
	 */
	public int getRegister1ToTest() {
		return getRegister(0);
	}

	/**
	 * Returns the register of the second value to test.
	 */
	public int getRegister2ToTest() {
		return getRegister(1);
	}

	/**
	 * Runs this instruction from a given state.
	 * 
	 * @param apk     the Apk file of the app to test
	 * @param opts    the options of ZenleRo
	 * @param sigma   the state to run
	 * @return the set of possible next states
	 */
	@Override
	public List<State> run(Apk apk, Options opts, State sigma) {
		// The result holds one or two states. A forked fall-through state, if there is one, comes
		// first. Sigma always comes last, even when it has become a sink.
		List<State> next_states       = new LinkedList<State>();
		Printer     printer           = opts.getPrinter();
		String      constraint        = null;
		String      neg_constraint    = null;
		Value       v1, v2;
		int         target;

		setUpBeforeRunning(apk, opts, sigma);
		
		if (!sigma.isSink()) {
			v1  = sigma.getRegister(getRegister1ToTest());
			v2  = sigma.getRegister(getRegister2ToTest());

			// Each opcode yields the branch condition and its exact negation. The pair must stay
			// complementary, because the solver checks both to decide whether to fork.
			try {
				switch (getOpcode()) {
				case 0x32:
					constraint       = v1.eqConstraint(v2);
					neg_constraint   = v1.neConstraint(v2);
					break;
				case 0x33:
					constraint       = v1.neConstraint(v2);
					neg_constraint   = v1.eqConstraint(v2);
					break;
				case 0x34:
					constraint       = v1.ltConstraint(v2);
					neg_constraint   = v1.geConstraint(v2);
					break;
				case 0x35:
					constraint       = v1.geConstraint(v2);
					neg_constraint   = v1.ltConstraint(v2);
					break;
				case 0x36:
					constraint       = v1.gtConstraint(v2);
					neg_constraint   = v1.leConstraint(v2);
					break;
				case 0x37:
					constraint       = v1.leConstraint(v2);
					neg_constraint   = v1.gtConstraint(v2);
					break;
				}
			} catch(IllegalArgumentException ex) {
				printer.printIfVerbose(" -- integer comparison with a non-integer value");
				sigma.setSinkWithMessage(printer);
			}
		}
		
		if (!sigma.isSink()) {
			target = (int) getTarget();
			
			// A null condition means the comparison was decided false without the solver. An empty
			// string means it was decided true. Only a non-empty string is an SMT-LIB fragment
			// that needs checking.
			if (constraint == null) {
				printer.printIfVerbose(" -- the condition is false");
				sigma.moveToNextInstruction();
			} else if ("".equals(constraint)) {
				printer.printIfVerbose(" -- the condition is true");
				sigma.moveToInstructionAtPosition(target);
			} else {
				String pc               = sigma.getIntPathCondition();
				// The path condition is a sequence of SMT-LIB commands, so the condition is
				// appended as plain text with no separator.
				String pc_and_constraint      = String.format("%s%s", pc, constraint);
				String pc_and_neg_constraint  = String.format("%s%s", pc, neg_constraint);
				switch (Solver.checkIntSat(pc_and_constraint)) {
				case Solver.UNSAT: // not satisfiable
					printer.printIfVerbose(" -- the condition is not satisfiable");
					// Only the taken branch was shown infeasible here. The negation is recorded
					// without a second check, so the path condition keeps the fact.
					sigma.addIntConstraint(neg_constraint);
					sigma.moveToNextInstruction();
					break;
				case Solver.SAT: // satisfiable
					printer.printIfVerbose(" -- the condition is satisfiable");
					if (Solver.checkIntSat(pc_and_neg_constraint) == Solver.SAT) {
						printer.printIfVerbose(" -- the negation of the condition is satisfiable");
						// The copy must be taken before sigma receives the branch condition.
						// Otherwise the fall-through state would carry both the condition and its
						// negation.
						State sigma_and_neg_constraint = new State(sigma);
						sigma_and_neg_constraint.addIntConstraint(neg_constraint);
						sigma_and_neg_constraint.moveToNextInstruction();
						next_states.add(sigma_and_neg_constraint);
					}
					sigma.addIntConstraint(constraint);
					sigma.moveToInstructionAtPosition(target);
					break;
				case Solver.UNKNOWN: // unknown
					printer.printIfVerbose(" -- cannot determine the satisfiability of the condition");
					// An unknown result ends the path instead of guessing a direction.
					sigma.setSinkWithMessage(printer);
					break;
				}	
			}
		}

		printer.printlnIfVerbose();
		next_states.add(sigma);
		return next_states;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options opts) {
		// Integer comparisons touch no heap, so the term encoding is the same as the array
		// encoding.
		return toCLPArrayRule(apk, opts);
	}
	
	/**
	 * Translates to CLP rules.
	 */
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options opts) {
		// Each rule goes from the input atom, under a constraint, to the taken or the fall-through
		// successor. Registers are written IV plus their number. For example, if-eq on v1 and v2
		// gives "(assert (= IV1 IV2))" plus the id suffix, leading to the target.
		List<CLPRule>  clp_rules = new LinkedList<CLPRule>();
		CLPRule        rule;
		String         c; 
		int            i, j;
		String         id;

		i  = getRegister1ToTest();
		j  = getRegister2ToTest();
		id = id();
		switch (getOpcode()) {
		case 0x32:
			c      = String.format("(assert (= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			// Disequality is written as two rules, one with less-than and one with greater-than,
			// and both reach the fall-through successor.
			c      = String.format("(assert (< IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (> IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x33:
			// For if-ne the same split sits on the taken side.
			c      = String.format("(assert (< IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);

			c      = String.format("(assert (> IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);

			c      = String.format("(assert (= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x34:
			c      = String.format("(assert (< IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (>= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x35:
			c      = String.format("(assert (>= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (< IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x36:
			c      = String.format("(assert (> IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (<= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x37:
			c      = String.format("(assert (<= IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (> IV%d IV%d))%s", i, j, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		}
	
		return clp_rules;
	}



}

/*
 * IFZ handles the Dalvik branches that compare one register with zero (opcodes 0x38 to 0x3d) in
 * two ways: symbolic execution through run, and translation to CLP rules. run reads the register's
 * Value from the state and asks it for a constraint for the branch and for its negation. It then
 * falls through, jumps, forks or turns the state into a sink, based on literal results or on the
 * integer solver. toCLPArrayRule emits one guarded rule per outcome, linking this instruction's
 * input atom to the output atom of either the branch target or the next instruction, and
 * toCLPTermRule returns the same rules.
 */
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
 * A IFZ instruction, i.e., if-eqz, if-nez, if-ltz, if-gez, if-gtz, and if-lez instructions.
 * 
 * <p>A <em>if instruction</em> has the form:
 * if-cmp vAA, +BBBB
 *   format = 21t[0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d]
 * </p>
 * 
 */
public class IFZ extends TargetInstruction {

	/**
	 * Constructs a IFZ instruction.
	 * 
	 * @param opcode        the opcode of the instruction
	 * @param mnemonic      the mnemonic of the instruction
	 * @param register      the register to test
	 * @param offset        the offset of the targeted instruction
	 * @param pos           the position of the IfZ instruction
	 * @throws IOException
	 */
	public IFZ(int opcode, String mnemonic, int register, int offset, int pos) throws IOException {
		// The single register goes in slot 0, which getRegisterToTest reads back, and the branch
		// offset is the only operand.
		super(opcode, mnemonic, "21t", new int[] {register}, new long[] {offset}, pos);
	}

	/**
	 * Constructs a IFZ instruction from a given code stream.
	 */
	protected IFZ(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
		super(opcode, arg, item, position, rawCode);
	}

	/**
	 * Tests the equality of two IFZ instructions.
	 */
	@Override
	public boolean equals(Object o) {
		// Beyond the type check, equality is whatever the superclass compares.
		if (!(o instanceof IFZ)  || !super.equals(o))
			return false;
		return true;
	}

	/**
	 * Returns the register to test.
	 */
	public int getRegisterToTest() {
		return getRegister(0);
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
		List<State> next_states        = new LinkedList<State>();
		Printer     printer            = opts.getPrinter();
		// A constraint left null means the branch is never taken, and an empty string means it is
		// always taken. Both cases are handled below without calling the solver, and null also
		// results if no opcode case matches.
		String      constraint         = null;
		String      neg_constraint     = null;
		Value       v;
		int         target;

		setUpBeforeRunning(apk, opts, sigma);
		
		if (!sigma.isSink()) {
			v  = sigma.getRegister(getRegisterToTest());
			
			// An IllegalArgumentException from a Value constraint method is reported as a
			// comparison with a non-integer value and ends this path as a sink instead of
			// propagating.
			try {
				switch (getOpcode()) {
				case 0x38:
					constraint       = v.eqzConstraint();
					neg_constraint   = v.nezConstraint();
					break;
				case 0x39:
					constraint       = v.nezConstraint();
					neg_constraint   = v.eqzConstraint();
					break;
				case 0x3a:
					constraint       = v.ltzConstraint();
					neg_constraint   = v.gezConstraint();
					break;
				case 0x3b:
					constraint       = v.gezConstraint();
					neg_constraint   = v.ltzConstraint();
					break;
				case 0x3c:
					constraint       = v.gtzConstraint();
					neg_constraint   = v.lezConstraint();
					break;
				case 0x3d:
					constraint       = v.lezConstraint();
					neg_constraint   = v.gtzConstraint();
					break;
				}
			} catch(IllegalArgumentException ex) {
				printer.printIfVerbose(" -- integer comparison with a non-integer value");
				sigma.setSinkWithMessage(printer);
			}
		}

		// Checked again because the catch above may have just made the state a sink.
		if (!sigma.isSink()) {
			target = (int) getTarget();
			
			if (constraint == null) {
				printer.printIfVerbose(" -- the condition is false");
				sigma.moveToNextInstruction();
			} else if ("".equals(constraint)) {
				printer.printIfVerbose(" -- the condition is true");
				sigma.moveToInstructionAtPosition(target);
			} else {
				// Both queries are built by plain string concatenation, so the constraint strings
				// must be valid SMT-LIB text that can follow the path condition directly.
				String pc               = sigma.getIntPathCondition();
				String pc_and_constraint      = String.format("%s%s", pc, constraint);
				String pc_and_neg_constraint  = String.format("%s%s", pc, neg_constraint);
				// UNSAT sends the state along the fall-through path with the negation recorded.
				// SAT makes sigma jump, and it also forks a fall-through copy when the negation is
				// satisfiable too. UNKNOWN gives up on the path.
				switch (Solver.checkIntSat(pc_and_constraint)) {
				case Solver.UNSAT: // not satisfiable
					printer.printIfVerbose(" -- the condition is not satisfiable");
					// The negation is recorded without being checked, because the path condition
					// was already satisfiable and the branch condition is not.
					sigma.addIntConstraint(neg_constraint);
					sigma.moveToNextInstruction();
					break;
				case Solver.SAT: // satisfiable
					printer.printIfVerbose(" -- the condition is satisfiable");
					if (Solver.checkIntSat(pc_and_neg_constraint) == Solver.SAT) {
						printer.printIfVerbose(" -- the negation of the condition is satisfiable");
						// The copy is taken before sigma gets the branch constraint, so the
						// fallen-through state carries only the negation.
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
					sigma.setSinkWithMessage(printer);
					break;
				}	
			}
		}

		printer.printlnIfVerbose();
		// sigma is always added last, even as a sink, so the list holds one state, or two with the
		// forked fall-through state first.
		next_states.add(sigma);
		return next_states;
	}
	
	@Override
	public List<CLPRule> toCLPTermRule(Apk apk, Options opts) {
		// Only an integer register and a zero literal are involved, so the term encoding can reuse
		// the array encoding unchanged.
		return toCLPArrayRule(apk, opts);
	}

	/**
	 * Translates to CLP rules.
	 */
	@Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options opts) {
		List<CLPRule>  clp_rules = new LinkedList<CLPRule>();
		CLPRule        rule;
		String         c; 
		int            i;
		String         id;

		i   = getRegisterToTest();
		id = id();
		// For example, if-nez (0x39) on register 3 produces two rules to the target, guarded by (<
		// IV3 0) and (> IV3 0), and one rule to the next instruction, guarded by (= IV3 0).
		// Disequality is split into two strict inequalities, and if-eqz is split the same way on
		// its fall-through side.
		switch (getOpcode()) {
		case 0x38:
			c      = String.format("(assert (= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (< IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (> IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x39:
			c      = String.format("(assert (< IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);

			c      = String.format("(assert (> IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);

			c      = String.format("(assert (= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x3a:
			c      = String.format("(assert (< IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (>= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x3b:
			c      = String.format("(assert (>= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (< IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x3c:
			c      = String.format("(assert (> IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (<= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		case 0x3d:
			c      = String.format("(assert (<= IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getTargetedSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			
			c      = String.format("(assert (> IV%d 0))%s", i, id);
			rule   = new CLPRule(getInputAtom(), c, new Atom[] {getSuccessor().getOutputAtom()});
			clp_rules.add(rule);
			break;
		}
	
		// An opcode outside 0x38 to 0x3d would yield an empty rule list.
		return clp_rules;
	}



}

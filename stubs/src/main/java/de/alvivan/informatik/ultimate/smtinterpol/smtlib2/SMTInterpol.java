// Stand-in for the SMT solver: collects SMT-LIB commands and has Z3 check them.
package de.alvivan.informatik.ultimate.smtinterpol.smtlib2;

import com.microsoft.z3.Context;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import de.alvivan.informatik.ultimate.logic.Logics;
import de.alvivan.informatik.ultimate.logic.Script;

import org.apache.log4j.Logger;

/**
 * A {@link Script} whose commands, given as SMT-LIB text by a {@link ParseEnvironment}, are
 * parsed and checked by Z3 in the logic that was set.
 */
public class SMTInterpol implements Script {

	private final Context ctx = new Context();
	private final StringBuilder commands = new StringBuilder();
	private Logics logic;

	/**
	 * Neither the logger nor the flag changes what Z3 answers; both are accepted as callers pass
	 * them.
	 */
	public SMTInterpol(Logger logger, boolean flag) {
	}

	/**
	 * Options are accepted; none of them changes what Z3 answers.
	 */
	@Override
	public void setOption(String opt, Object value) {
	}

	@Override
	public void setLogic(Logics logic) {
		this.logic = logic;
	}

	void addCommands(String smtlib) {
		commands.append(smtlib);
	}

	@Override
	public LBool checkSat() {
		Solver solver = logic == null ? ctx.mkSolver() : ctx.mkSolver(logic.name());
		solver.add(ctx.parseSMTLIB2String(commands.toString(), null, null, null, null));
		Status status = solver.check();
		return status == Status.SATISFIABLE ? LBool.SAT : status == Status.UNSATISFIABLE ? LBool.UNSAT : LBool.UNKNOWN;
	}

	@Override
	public void exit() {
		ctx.close();
	}
}

/*
 * Checks whether an SMT-LIB2 constraint text is satisfiable, using a fresh SMTInterpol script per
 * call under linear integer or linear real arithmetic. The answer is mapped to the UNSAT, SAT or
 * UNKNOWN codes, and no solver state is kept between calls.
 */
package com.zenlero.execute.symbolic;

import de.alvivan.informatik.ultimate.logic.Logics;
import de.alvivan.informatik.ultimate.logic.Script;
import de.alvivan.informatik.ultimate.smtinterpol.smtlib2.ParseEnvironment;
import de.alvivan.informatik.ultimate.smtinterpol.smtlib2.SMTInterpol;

import java.io.StringReader;

import org.apache.log4j.Logger;

public class Solver {
	
	public static final int UNSAT = 0;
	public static final int SAT = 1;
	public static final int UNKNOWN = 2;

	/**
	 * The text is parsed as a script, so it must declare every symbol before asserting on it;
	 * check-sat is issued here only after parsing.
	 */
	public static int checkIntSat(String constraint) {
		Script solver = new SMTInterpol(Logger.getRootLogger(), true);
		solver.setOption(":verbosity", 3);
		solver.setLogic(Logics.QF_LIA);
		
		final ParseEnvironment pe = new ParseEnvironment(solver);
		pe.setOption(":print-success", false);
		pe.parseStream(new StringReader(constraint), "constraint");
		
		Script.LBool res = solver.checkSat();
		solver.exit();
		// Any answer other than SAT or UNSAT becomes UNKNOWN.
		return res == Script.LBool.SAT ? SAT : res == Script.LBool.UNSAT ? UNSAT : UNKNOWN;
	}
	
	public static int checkRealSat(String constraint) {
		Script solver = new SMTInterpol(Logger.getRootLogger(), true);
		solver.setOption(":verbosity", 3);
		solver.setLogic(Logics.QF_LRA);
		
		final ParseEnvironment pe = new ParseEnvironment(solver);
		pe.setOption(":print-success", false);
		pe.parseStream(new StringReader(constraint), "constraint");
		
		Script.LBool res = solver.checkSat();
		solver.exit();
		return res == Script.LBool.SAT ? SAT : res == Script.LBool.UNSAT ? UNSAT : UNKNOWN;
	}
}

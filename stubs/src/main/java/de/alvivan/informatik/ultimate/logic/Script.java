// Stand-in for the SMT solver's script interface: only the members its callers use.
package de.alvivan.informatik.ultimate.logic;

/**
 * An SMT solver driven command by command.
 */
public interface Script {

	/**
	 * The answer of a satisfiability check.
	 */
	enum LBool {
		UNSAT, UNKNOWN, SAT
	}

	void setOption(String opt, Object value);

	void setLogic(Logics logic);

	/**
	 * Checks the assertions made so far.
	 */
	LBool checkSat();

	/**
	 * Ends the solver and frees what it holds.
	 */
	void exit();
}

// Stand-in for the SMT solver's logic names: only the logics its callers set.
package de.alvivan.informatik.ultimate.logic;

/**
 * SMT-LIB logics; the name of each is its SMT-LIB name.
 */
public enum Logics {
	QF_LIA, QF_LRA
}

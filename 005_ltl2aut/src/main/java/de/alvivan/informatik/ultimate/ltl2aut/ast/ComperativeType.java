package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * The kinds of {@link ComperativeOperator}.
 */
public enum ComperativeType {
	equals, greater, geq
}

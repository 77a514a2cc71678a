package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * The kinds of {@link BinaryOperator}.
 */
public enum BinaryType {
	and, or, plus, minus, times, divide
}

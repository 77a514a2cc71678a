/*
 * Negates its single child, printed as not(child), e.g. not(s).
 */
package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A negation.
 */
public class Not extends AstNode {

	public Not(final AstNode operand) {
		super("not");
		addOutgoing(operand);
	}
}

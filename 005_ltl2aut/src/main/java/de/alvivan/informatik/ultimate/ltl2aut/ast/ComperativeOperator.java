/*
 * Holds the two compared expressions as children in order, printed through AstNode as e.g. geq(x,
 * -3).
 */
package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A comparison of two expressions.
 */
public class ComperativeOperator extends AstNode {

	public ComperativeOperator(final ComperativeType type, final AstNode left, final AstNode right) {
		super(type.toString());
		addOutgoing(left);
		addOutgoing(right);
	}
}

package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * An operator of {@link BinaryType} over its children: a conjunction or disjunction of any
 * number of operands, or an arithmetic operation.
 */
public class BinaryOperator extends AstNode {

	public BinaryOperator(final BinaryType type) {
		super(type.toString());
	}

	public BinaryOperator(final BinaryType type, final AstNode left, final AstNode right) {
		this(type);
		addOutgoing(left);
		addOutgoing(right);
	}
}

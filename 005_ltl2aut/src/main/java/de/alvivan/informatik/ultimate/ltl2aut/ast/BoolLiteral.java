package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * The constant {@code true} or {@code false}.
 */
public class BoolLiteral extends AstNode {

	public BoolLiteral(final boolean value) {
		super(Boolean.toString(value));
	}
}

package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * An option {@code :: condition -> goto name}.
 */
public class OptionStatement extends AstNode {

	public OptionStatement(final AstNode condition, final AstNode statement) {
		super("option");
		addOutgoing(condition);
		addOutgoing(statement);
	}
}

package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A jump to a label.
 */
public class GotoStatement extends AstNode {

	public GotoStatement(final AstNode name) {
		super("goto");
		addOutgoing(name);
	}
}

package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A never claim; its children are the labelled blocks.
 */
public class NeverStatement extends AstNode {

	public NeverStatement() {
		super("never");
	}
}

package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * The body {@code skip}.
 */
public class SkipStatement extends AstNode {

	public SkipStatement() {
		super("skip");
	}
}

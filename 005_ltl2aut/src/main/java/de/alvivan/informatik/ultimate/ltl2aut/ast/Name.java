package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A label or proposition name.
 */
public class Name extends AstNode {

	public Name(final String name) {
		super(name);
	}
}

/*
 * Stores a name and its proposition as the single child, printed as name := child, e.g. t := true.
 */
package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * The definition {@code name := proposition}.
 */
public class AtomicProposition extends AstNode {

	private final String mName;

	public AtomicProposition(final String name, final AstNode proposition) {
		super(":=");
		mName = name;
		addOutgoing(proposition);
	}

	@Override
	public String toString() {
		return mName + " := " + mOutgoing.get(0);
	}
}

/*
 * Keeps the int value for getValue and its decimal text as the label toString prints.
 */
package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * An integer constant.
 */
public class IntLiteral extends AstNode {

	private final int mValue;

	public IntLiteral(final int value) {
		super(Integer.toString(value));
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}

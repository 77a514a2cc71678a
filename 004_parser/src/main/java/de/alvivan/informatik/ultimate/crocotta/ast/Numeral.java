/*
 * Wraps an int constant among language expressions; toString prints its plain decimal digits, so 3
 * prints as 3.
 */
package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * A numeral constant.
 */
public class Numeral extends LanguageExpression {

	private final int mValue;

	public Numeral(final int value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return Integer.toString(mValue);
	}
}

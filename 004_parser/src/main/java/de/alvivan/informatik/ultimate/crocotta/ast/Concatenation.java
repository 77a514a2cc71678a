/*
 * Holds the operand expressions and prints them through the inherited toString helper under the
 * name "concat".
 */
package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The concatenation of languages.
 */
public class Concatenation extends LanguageExpression {

	private final LanguageExpression[] mOperands;

	public Concatenation(final LanguageExpression[] operands) {
		mOperands = operands;
	}

	@Override
	public String toString() {
		return toString("concat", mOperands);
	}
}

/*
 * Holds the operands of a language union and prints them as (union operand ...), e.g. (union b Y).
 */
package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The union of languages.
 */
public class Union extends LanguageExpression {

	private final LanguageExpression[] mOperands;

	public Union(final LanguageExpression[] operands) {
		mOperands = operands;
	}

	@Override
	public String toString() {
		return toString("union", mOperands);
	}
}

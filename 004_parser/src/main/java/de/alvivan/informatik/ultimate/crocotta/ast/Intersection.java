/*
 * Holds the operands of a language intersection and prints them as (isect operand ...), e.g.
 * (isect 3 Y).
 */
package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The intersection of languages.
 */
public class Intersection extends LanguageExpression {

	private final LanguageExpression[] mOperands;

	public Intersection(final LanguageExpression[] operands) {
		mOperands = operands;
	}

	@Override
	public String toString() {
		return toString("isect", mOperands);
	}
}

package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * An expression denoting a language.
 */
public abstract class LanguageExpression {

	/**
	 * Returns {@code (operator operand ...)}.
	 */
	protected static String toString(final String operator, final LanguageExpression[] operands) {
		final StringBuilder sb = new StringBuilder("(").append(operator);
		for (final LanguageExpression operand : operands) {
			sb.append(' ').append(operand);
		}
		return sb.append(')').toString();
	}
}

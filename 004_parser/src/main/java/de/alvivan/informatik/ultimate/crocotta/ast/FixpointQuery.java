package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The constraint {@code [pair X Y = expr]}: the pair is a fixpoint of the expression.
 */
public class FixpointQuery extends Query {

	private final FinInfExpression mPair;
	private final LanguageExpression mExpression;

	public FixpointQuery(final FinInfExpression pair, final LanguageExpression expression) {
		mPair = pair;
		mExpression = expression;
	}

	@Override
	public String toString() {
		return "[" + mPair + " = " + mExpression + "]";
	}
}

package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The constraint {@code [left <= right]}: the left language is included in the right one.
 */
public class InclusionQuery extends Query {

	private final LanguageExpression mLeft;
	private final LanguageExpression mRight;

	public InclusionQuery(final LanguageExpression left, final LanguageExpression right) {
		mLeft = left;
		mRight = right;
	}

	@Override
	public String toString() {
		return "[" + mLeft + " <= " + mRight + "]";
	}
}

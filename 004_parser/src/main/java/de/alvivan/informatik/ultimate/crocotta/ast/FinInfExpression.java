package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * The pair {@code pair X Y} of a finite and an infinite language variable.
 */
public class FinInfExpression extends LanguageExpression {

	private final String mFinite;
	private final String mInfinite;

	public FinInfExpression(final String finite, final String infinite) {
		mFinite = finite;
		mInfinite = infinite;
	}

	@Override
	public String toString() {
		return "pair " + mFinite + " " + mInfinite;
	}
}

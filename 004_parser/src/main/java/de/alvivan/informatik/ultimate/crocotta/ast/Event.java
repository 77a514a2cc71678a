package de.alvivan.informatik.ultimate.crocotta.ast;

/**
 * A named event, written plain or in quotes.
 */
public class Event extends LanguageExpression {

	private final String mName;

	public Event(final String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}

package de.alvivan.informatik.ultimate.ltl2aut;

import com.github.jhoenicke.javacup.runtime.Scanner;
import com.github.jhoenicke.javacup.runtime.Symbol;

import java.util.Map;

/**
 * Splits a text into identifiers or keywords, numbers and operators; any other character is an
 * {@code error} token (id 0), the end EOF (id 1). A token's {@code left} and {@code right} are
 * the line and column where it starts.
 */
abstract class Lexer implements Scanner {

	private final String mText;
	private final Map<String, Integer> mKeywords;
	private final int mId;
	private final String[] mOperators;
	private final int[] mOperatorIds;
	private int mPos;
	private int mLine = 1;
	private int mColumn = 1;
	private int mTokenLine;
	private int mTokenColumn;

	/**
	 * @param operators
	 *            the operators, each before those that are its prefixes, with their ids
	 */
	Lexer(final String text, final Map<String, Integer> keywords, final int id, final String[] operators,
			final int[] operatorIds) {
		mText = text;
		mKeywords = keywords;
		mId = id;
		mOperators = operators;
		mOperatorIds = operatorIds;
	}

	@Override
	public Symbol next_token() {
		skipSpace();
		mTokenLine = mLine;
		mTokenColumn = mColumn;
		if (atEnd()) {
			return symbol(1, null);
		}
		final int start = mPos;
		final char c = mText.charAt(mPos);
		if (Character.isDigit(c)) {
			while (!atEnd() && Character.isDigit(mText.charAt(mPos))) {
				advance();
			}
			return number(mText.substring(start, mPos));
		}
		if (Character.isJavaIdentifierStart(c)) {
			while (!atEnd() && Character.isJavaIdentifierPart(mText.charAt(mPos))) {
				advance();
			}
			final String word = mText.substring(start, mPos);
			return symbol(mKeywords.getOrDefault(word, mId), word);
		}
		for (int i = 0; i < mOperators.length; i++) {
			if (skip(mOperators[i])) {
				return symbol(mOperatorIds[i], null);
			}
		}
		advance();
		return symbol(0, null);
	}

	/**
	 * Returns the token of a number.
	 */
	protected abstract Symbol number(String digits);

	/**
	 * Skips whitespace before a token.
	 */
	protected void skipSpace() {
		while (!atEnd() && Character.isWhitespace(mText.charAt(mPos))) {
			advance();
		}
	}

	protected Symbol symbol(final int id, final Object value) {
		return new Symbol(id, mTokenLine, mTokenColumn, value);
	}

	protected boolean atEnd() {
		return mPos == mText.length();
	}

	/**
	 * Skips {@code s} if the text goes on with it.
	 */
	protected boolean skip(final String s) {
		if (!mText.startsWith(s, mPos)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			advance();
		}
		return true;
	}

	protected void advance() {
		if (mText.charAt(mPos++) == '\n') {
			mLine++;
			mColumn = 1;
		} else {
			mColumn++;
		}
	}
}

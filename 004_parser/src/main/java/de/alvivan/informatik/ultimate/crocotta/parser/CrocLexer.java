/*
 * Reads the whole input into memory up front, then hands the parser one token per next_token call,
 * each tagged with the line and column where it starts. A token is a numeral, a word looked up
 * among the keywords, the two-character inclusion operator or one punctuation character. Only
 * advance moves the position, so line and column stay in step with it.
 */
package de.alvivan.informatik.ultimate.crocotta.parser;

import com.github.jhoenicke.javacup.runtime.Scanner;
import com.github.jhoenicke.javacup.runtime.Symbol;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Splits a constraints file into the tokens of {@link CrocSymbols}: the keywords
 * {@code constraints pair concat union isect}, identifiers, numerals and {@code = <= [ ] ( ) "}.
 * Any other character is an {@code error} token.
 */
public class CrocLexer implements Scanner {

	private static final Map<String, Integer> KEYWORDS = Map.of("constraints", CrocSymbols.CONSTRAINTS,
			"pair", CrocSymbols.PAIR, "concat", CrocSymbols.CONCAT, "union", CrocSymbols.UNION, "isect",
			CrocSymbols.ISECT);
	/**
	 * A character's index here selects its id in PUNCTUATION_IDS, so both must keep the same
	 * order.
	 */
	private static final String PUNCTUATION = "=()[]\"";
	private static final int[] PUNCTUATION_IDS = { CrocSymbols.EQUALS, CrocSymbols.LPAR, CrocSymbols.RPAR,
			CrocSymbols.LBRAK, CrocSymbols.RBRAK, CrocSymbols.QUOTE };

	private final CrocSymbolFactory mFactory = new CrocSymbolFactory();
	private final String mText;
	private int mPos;
	private int mLine = 1;
	private int mColumn = 1;

	public CrocLexer(final Reader reader) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final char[] buf = new char[4096];
		// Stops on the first read that yields no characters; at the end of the stream read returns
		// -1.
		for (int n; (n = reader.read(buf)) > 0;) {
			sb.append(buf, 0, n);
		}
		mText = sb.toString();
	}

	public CrocLexer(final InputStream input) throws IOException {
		this(new InputStreamReader(input, StandardCharsets.UTF_8));
	}

	@Override
	public Symbol next_token() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			advance();
		}
		final int line = mLine;
		final int column = mColumn;
		final int start = mPos;
		// Once at the end, every call returns EOF again, located just after the last character.
		if (mPos == mText.length()) {
			return mFactory.newSymbol(CrocSymbols.EOF, line, column, null);
		}
		final char c = mText.charAt(mPos);
		if (Character.isDigit(c)) {
			while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
				advance();
			}
			// A digit run too long for an int, e.g. 3000000000, makes Integer.valueOf throw
			// NumberFormatException.
			return mFactory.newSymbol(CrocSymbols.NUMERAL, line, column,
					Integer.valueOf(mText.substring(start, mPos)));
		}
		if (Character.isJavaIdentifierStart(c)) {
			while (mPos < mText.length() && Character.isJavaIdentifierPart(mText.charAt(mPos))) {
				advance();
			}
			final String word = mText.substring(start, mPos);
			// Keyword lookup is case-sensitive, so pair is PAIR but Pair is ID.
			return mFactory.newSymbol(KEYWORDS.getOrDefault(word, CrocSymbols.ID), line, column, word);
		}
		// The character is consumed before the checks below, so even an unknown one yields a
		// one-character error token and lexing goes on after it.
		advance();
		// A lone '<' not followed by '=' is not in PUNCTUATION and so becomes an error token.
		if (c == '<' && mPos < mText.length() && mText.charAt(mPos) == '=') {
			advance();
			return mFactory.newSymbol(CrocSymbols.INCLUSION, line, column, null);
		}
		final int i = PUNCTUATION.indexOf(c);
		return mFactory.newSymbol(i < 0 ? CrocSymbols.error : PUNCTUATION_IDS[i], line, column, null);
	}

	/**
	 * Each newline starts the next line at column 1; every other character, tabs included, counts
	 * as one column.
	 */
	private void advance() {
		if (mText.charAt(mPos++) == '\n') {
			mLine++;
			mColumn = 1;
		} else {
			mColumn++;
		}
	}
}

package de.alvivan.informatik.ultimate.crocotta.parser;

import com.github.jhoenicke.javacup.runtime.Symbol;

/**
 * Makes the tokens of {@link CrocLexer}, which know their line and column.
 */
public class CrocSymbolFactory {

	/**
	 * A symbol whose {@code left} and {@code right} are the line and column where it starts.
	 */
	public static class LineColumnSymbol extends Symbol {

		public LineColumnSymbol(final int id, final int line, final int column, final Object value) {
			super(id, line, column, value);
		}

		/**
		 * Returns "line:column".
		 */
		public String getLocation() {
			return left + ":" + right;
		}
	}

	public Symbol newSymbol(final int id, final int line, final int column, final Object value) {
		return new LineColumnSymbol(id, line, column, value);
	}
}

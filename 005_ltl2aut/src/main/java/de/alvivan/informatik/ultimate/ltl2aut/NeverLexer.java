package de.alvivan.informatik.ultimate.ltl2aut;

import com.github.jhoenicke.javacup.runtime.Symbol;

import java.util.Map;

/**
 * Splits a never claim into the tokens of {@link NeverSymbols}. Skips {@code /* ... *}{@code /}
 * comments; {@code 1} and {@code true} are TRUE, {@code ::} is two COLON tokens.
 */
public class NeverLexer extends Lexer {

	public NeverLexer(final String text) {
		super(text, Map.of("never", NeverSymbols.NEVER, "if", NeverSymbols.IF, "fi", NeverSymbols.FI, "skip",
				NeverSymbols.SKIP, "goto", NeverSymbols.GOTO, "true", NeverSymbols.TRUE), NeverSymbols.ID,
				new String[] { "{", "}", ":", ";", "->", "(", ")", "!", "&&", "||" },
				new int[] { NeverSymbols.LBRACE, NeverSymbols.RBRACE, NeverSymbols.COLON, NeverSymbols.SEMI,
						NeverSymbols.ARROW, NeverSymbols.LPAR, NeverSymbols.RPAR, NeverSymbols.NOT, NeverSymbols.AND,
						NeverSymbols.OR });
	}

	@Override
	protected Symbol number(final String digits) {
		return symbol(digits.equals("1") ? NeverSymbols.TRUE : NeverSymbols.error, digits);
	}

	@Override
	protected void skipSpace() {
		super.skipSpace();
		while (skip("/*")) {
			while (!atEnd() && !skip("*/")) {
				advance();
			}
			super.skipSpace();
		}
	}
}

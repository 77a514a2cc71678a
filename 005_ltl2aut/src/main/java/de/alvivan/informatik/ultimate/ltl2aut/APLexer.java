package de.alvivan.informatik.ultimate.ltl2aut;

import com.github.jhoenicke.javacup.runtime.Symbol;

import java.util.Map;

/**
 * Splits an atomic-proposition definition such as {@code p := x + 1 > 0} into the tokens of
 * {@link APSymbols}.
 */
public class APLexer extends Lexer {

	public APLexer(final String text) {
		super(text, Map.of("true", APSymbols.TRUE, "false", APSymbols.FALSE), APSymbols.ID,
				new String[] { ":=", "==", ">=", ">", "+", "-", "*", "/", "(", ")" },
				new int[] { APSymbols.ASSIGN, APSymbols.EQ, APSymbols.GEQ, APSymbols.GT, APSymbols.PLUS,
						APSymbols.MINUS, APSymbols.TIMES, APSymbols.DIVIDE, APSymbols.LPAR, APSymbols.RPAR });
	}

	@Override
	protected Symbol number(final String digits) {
		return symbol(APSymbols.NUMBER, Integer.valueOf(digits));
	}
}

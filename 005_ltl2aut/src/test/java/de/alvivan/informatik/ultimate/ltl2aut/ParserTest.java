/*
 * Parses never claims and proposition definitions through their lexers and parsers, then compares
 * the printed ASTs and the location in each syntax error's message.
 */
package de.alvivan.informatik.ultimate.ltl2aut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ParserTest {

	private static String never(final String text) throws Exception {
		return new Parser(new NeverLexer(text)).parse().value.toString();
	}

	private static String ap(final String text) throws Exception {
		return new ParserAP(new APLexer(text)).parse().value.toString();
	}

	@Test
	public void parsesNeverClaim() throws Exception {
		// The comment is skipped, (1) reads as true, and the chained && becomes a single and node
		// with three operands.
		assertEquals("never(label(T0_init, if(option(or(and(p, q, r), not(s)), goto(accept_S1)), "
				+ "option(true, goto(T0_init)))), label(accept_S1, skip))",
				never("never { /* G(p && q && r) || !s */\nT0_init :\n\tif\n\t:: (p && q && r) || (!s) -> goto accept_S1\n"
						+ "\t:: (1) -> goto T0_init\n\tfi;\naccept_S1 :\n\tskip\n}\n"));
	}

	@Test
	public void parsesPropositions() throws Exception {
		// The tree shows precedence: * and / bind tighter than + and -, which group to the left.
		assertEquals("p := geq(minus(plus(x, times(y, 2)), divide(6, minus(z, 1))), -3)",
				ap("p := x + y * 2 - 6 / (z - 1) >= -3"));
		assertEquals("t := true", ap("t := true"));
		assertEquals("f := false", ap("f := false"));
	}

	@Test
	public void reportsSyntaxErrorLocation() {
		assertEquals("Syntax error at 2:22", assertThrows(Exception.class,
				() -> never("never {\nT0_init : if :: p -> T0_init fi;\n}")).getMessage());
		// At the end of input the error sits on EOF, just past the last character: column 9 of the
		// 8-character text.
		assertEquals("Syntax error at 1:9", assertThrows(Exception.class, () -> ap("p := x +")).getMessage());
	}
}

package de.alvivan.informatik.ultimate.ltl2aut;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Parses the never claim in the file named by the first argument and each proposition
 * definition given after it (e.g. {@code "p := x + 1 > 0"}), printing each AST. Exits with 1 on
 * a syntax error, printing its location.
 */
public class ParserExample {

	public static void main(final String[] args) throws Exception {
		try {
			System.out.println(new Parser(new NeverLexer(Files.readString(Path.of(args[0])))).parse().value);
			for (int i = 1; i < args.length; i++) {
				System.out.println(new ParserAP(new APLexer(args[i])).parse().value);
			}
		} catch (final Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}

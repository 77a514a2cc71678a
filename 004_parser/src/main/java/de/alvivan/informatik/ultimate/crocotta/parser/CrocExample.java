package de.alvivan.informatik.ultimate.crocotta.parser;

import de.alvivan.informatik.ultimate.core.model.services.IUltimateServiceProvider;
import de.alvivan.informatik.ultimate.crocotta.ast.Query;

import java.io.FileReader;
import java.io.Reader;

/**
 * Parses the constraints file named by the argument and prints its queries, one a line. Plays
 * the host: its logger prints to stderr. Exits with 1 on a syntax error.
 */
public class CrocExample {

	public static void main(final String[] args) throws Exception {
		try (Reader reader = new FileReader(args[0])) {
			final CrocParser parser = new CrocParser(new IUltimateServiceProvider() {
			}, System.err::println, reader, args[0]);
			final Query[] queries;
			try {
				queries = (Query[]) parser.parse().value;
			} catch (final Exception e) {
				// the logger has reported the error and its location
				System.exit(1);
				return;
			}
			for (final Query query : queries) {
				System.out.println(query);
			}
		}
	}
}

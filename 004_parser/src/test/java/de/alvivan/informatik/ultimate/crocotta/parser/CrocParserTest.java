/*
 * Runs CrocParser on small in-memory texts and checks both the printed queries and the messages
 * its error callback collects in mErrors.
 */
package de.alvivan.informatik.ultimate.crocotta.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.alvivan.informatik.ultimate.crocotta.ast.Query;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CrocParserTest {

	private final List<String> mErrors = new ArrayList<>();

	private Query[] parse(final String text) throws Exception {
		// The file name f.croc becomes the prefix of each reported error location.
		return (Query[]) new CrocParser(null, mErrors::add, new StringReader(text), "f.croc").parse().value;
	}

	@Test
	public void parsesBothConstraintKinds() throws Exception {
		final Query[] queries = parse("constraints\n[pair X Y = concat a (union \"b\" (isect 3 Y))]\n"
				+ "[X <= isect Y pair A B]\n");
		assertEquals("[[pair X Y = (concat a (union b (isect 3 Y)))], [X <= (isect Y pair A B)]]",
				Arrays.toString(queries));
	}

	@Test
	public void parsesEmptyFile() throws Exception {
		assertEquals(0, parse("constraints").length);
	}

	@Test
	public void reportsSyntaxErrorLocation() {
		assertThrows(Exception.class, () -> parse("constraints\n[X = Y]"));
		assertEquals(List.of("f.croc:2:4: Syntax Error"), mErrors);
	}
}

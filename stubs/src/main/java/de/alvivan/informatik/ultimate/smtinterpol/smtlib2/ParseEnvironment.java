// Stand-in for the SMT solver's SMT-LIB front end: only the members its callers use.
package de.alvivan.informatik.ultimate.smtinterpol.smtlib2;

import de.alvivan.informatik.ultimate.logic.Script;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * Reads SMT-LIB text (declare-fun and assert commands) and hands it to an {@link SMTInterpol}
 * script, which gives it to Z3 when it is checked.
 */
public class ParseEnvironment {

	private final SMTInterpol script;

	public ParseEnvironment(Script script) {
		this.script = (SMTInterpol) script;
	}

	/**
	 * Options of the front end are accepted; the front end prints nothing, so ":print-success"
	 * has nothing to turn off.
	 */
	public void setOption(String opt, Object value) {
	}

	public void parseStream(Reader reader, String streamName) {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = reader.read(buf)) >= 0;) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(streamName, e);
		}
		script.addCommands(sb.toString());
	}
}

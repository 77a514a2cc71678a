// Stand-in for the LR parser runtime's parse table: only the members its callers use.
package com.github.jhoenicke.javacup.runtime;

/**
 * The tables of an LR parser, decoded from the packed strings the CUP 11b generator emits.
 * The strings hold, one after the other, the production table (rows {lhs, rhs length}), the
 * action table (rows of pairs {terminal, action} ending {-1, default}), the reduce table (rows
 * of pairs {nonterminal, state} ending {-1, -1}) and optionally a table of one row listing the
 * productions that have no action and pass on the value of their one symbol. A packed table is
 * its row count (two chars), then per row its length (two chars) and each entry plus 2.
 */
public class ParseTable {

	private final short[][] production;
	private final short[][] action;
	private final short[][] reduce;
	private final boolean[] noAction;
	private int pos;

	public ParseTable(final String[] packed) {
		final String s = String.join("", packed);
		production = unpack(s);
		action = unpack(s);
		reduce = unpack(s);
		noAction = new boolean[production.length];
		if (pos < s.length()) {
			for (final short p : unpack(s)[0]) {
				noAction[p] = true;
			}
		}
	}

	private short[][] unpack(final String s) {
		final short[][] table = new short[readInt(s)][];
		for (int i = 0; i < table.length; i++) {
			table[i] = new short[readInt(s)];
			for (int j = 0; j < table[i].length; j++) {
				table[i][j] = (short) (s.charAt(pos++) - 2);
			}
		}
		return table;
	}

	private int readInt(final String s) {
		pos += 2;
		return s.charAt(pos - 2) << 16 | s.charAt(pos - 1);
	}

	/**
	 * Returns the action of {@code state} on terminal {@code sym}: n > 0 shifts to state n - 1,
	 * n < 0 reduces production -n - 1, 0 is an error.
	 */
	int getAction(final int state, final int sym) {
		// CUP numbers EOF 0 and error 1, the symbol classes error 0 and EOF 1
		final int term = sym < 2 ? 1 - sym : sym;
		final short[] row = action[state];
		int i = 0;
		while (row[i] != -1 && row[i] != term) {
			i += 2;
		}
		return row[i + 1];
	}

	/**
	 * Returns the state entered from {@code state} after reducing to nonterminal {@code lhs}.
	 */
	int getReduce(final int state, final int lhs) {
		final short[] row = reduce[state];
		int i = 0;
		while (row[i] != -1 && row[i] != lhs) {
			i += 2;
		}
		return row[i + 1];
	}

	int getLhs(final int prod) {
		return production[prod][0];
	}

	int getRhsLength(final int prod) {
		return production[prod][1];
	}

	boolean hasNoAction(final int prod) {
		return noAction[prod];
	}
}

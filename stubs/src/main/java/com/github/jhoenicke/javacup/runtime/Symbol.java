// Stand-in for the LR parser runtime's symbol: only the members its callers use.
package com.github.jhoenicke.javacup.runtime;

/**
 * A terminal or nonterminal on the parse stack.
 */
public class Symbol {

	/** The terminal or nonterminal id. */
	public int sym;

	/** Where the symbol starts, as its scanner counts (the lexers here: line and column). */
	public int left, right;

	/** The token's or the action's value. */
	public Object value;

	/** The parser state entered by pushing this symbol. */
	public int parse_state;

	public Symbol(final int sym, final int left, final int right, final Object value) {
		this.sym = sym;
		this.left = left;
		this.right = right;
		this.value = value;
	}
}

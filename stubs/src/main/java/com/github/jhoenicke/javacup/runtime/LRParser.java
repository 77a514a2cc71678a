// Stand-in for the LR parser runtime's parser driver: only the members its callers use.
package com.github.jhoenicke.javacup.runtime;

import java.util.ArrayList;

/**
 * A table-driven LR parser. Subclasses give the table, the actions and the token source.
 */
public abstract class LRParser {

	/** The lookahead token. */
	protected Symbol cur_token;

	private Scanner scanner;
	private final SymbolFactory symbolFactory;
	private boolean done;

	public LRParser() {
		this(null);
	}

	public LRParser(final Scanner s) {
		this(s, (name, id, left, right, value) -> new Symbol(id, left.left, left.right, value));
	}

	public LRParser(final Scanner s, final SymbolFactory sf) {
		scanner = s;
		symbolFactory = sf;
	}

	protected abstract ParseTable parse_table();

	protected abstract void init_actions() throws Exception;

	/**
	 * Runs the action of production {@code act_num}, whose right-hand side ends the stack, and
	 * returns the symbol of its left-hand side.
	 */
	public abstract Symbol do_action(int act_num, ArrayList<Symbol> stack) throws Exception;

	public abstract Symbol scan() throws Exception;

	public SymbolFactory getSymbolFactory() {
		return symbolFactory;
	}

	public Scanner getScanner() {
		return scanner;
	}

	/**
	 * Ends the parse after the current action.
	 */
	public void done_parsing() {
		done = true;
	}

	public void report_error(final String message, final Object info) {
		System.err.println(message);
	}

	/**
	 * Called on a syntax error at {@code cur_token} before {@link #parse()} gives up.
	 */
	public void syntax_error(final Symbol cur_token) {
		// nothing to add; parse() throws with the location
	}

	/**
	 * Parses the whole input and returns the start symbol, whose value is the result.
	 *
	 * @throws Exception
	 *             on a syntax error, with its location, or from the scanner or an action
	 */
	public Symbol parse() throws Exception {
		final ParseTable table = parse_table();
		init_actions();
		final ArrayList<Symbol> stack = new ArrayList<Symbol>();
		stack.add(new Symbol(0, 0, 0, null));
		done = false;
		cur_token = scan();
		while (true) {
			final int act = table.getAction(stack.get(stack.size() - 1).parse_state, cur_token.sym);
			if (act > 0) {
				cur_token.parse_state = act - 1;
				stack.add(cur_token);
				cur_token = scan();
			} else if (act < 0) {
				final int prod = -act - 1;
				final int size = stack.size() - table.getRhsLength(prod);
				final Symbol lhs;
				if (table.hasNoAction(prod)) {
					final Symbol s = stack.get(size);
					lhs = symbolFactory.newSymbol("", table.getLhs(prod), s, s, s.value);
				} else {
					lhs = do_action(prod, stack);
				}
				stack.subList(size, stack.size()).clear();
				if (done) {
					return lhs;
				}
				lhs.parse_state = table.getReduce(stack.get(size - 1).parse_state, table.getLhs(prod));
				stack.add(lhs);
			} else {
				syntax_error(cur_token);
				throw new Exception("Syntax error at " + cur_token.left + ":" + cur_token.right);
			}
		}
	}
}

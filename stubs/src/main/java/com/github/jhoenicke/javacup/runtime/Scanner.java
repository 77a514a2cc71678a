// Stand-in for the LR parser runtime's scanner interface: only the members its callers use.
package com.github.jhoenicke.javacup.runtime;

/**
 * The token source of a parser.
 */
public interface Scanner {

	/**
	 * Returns the next token; at the end of the input the EOF token, again on every call.
	 */
	Symbol next_token() throws Exception;
}

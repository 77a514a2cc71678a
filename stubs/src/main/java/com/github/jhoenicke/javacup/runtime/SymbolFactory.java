// Stand-in for the LR parser runtime's symbol factory: only the members its callers use.
package com.github.jhoenicke.javacup.runtime;

/**
 * Makes the symbols of reduced nonterminals.
 */
public interface SymbolFactory {

	/**
	 * Returns the nonterminal {@code id} spanning from {@code left} to {@code right}.
	 */
	Symbol newSymbol(String name, int id, Symbol left, Symbol right, Object value);
}

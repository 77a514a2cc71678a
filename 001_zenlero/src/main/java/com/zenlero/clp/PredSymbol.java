package com.zenlero.clp;

/**
 * A predicate symbol: a name and its arity. It prints as the bare name.
 */
public class PredSymbol {

	private final String symbol;

	private final int arity;


	public PredSymbol(String symbol, int arity) {
		this.symbol = symbol;
		this.arity = arity;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getArity() {
		return arity;
	}

	@Override
	public String toString() {
		return symbol;
	}

}

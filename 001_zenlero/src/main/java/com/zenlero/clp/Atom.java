/*
 * Holds a predicate symbol with an argument array whose length must equal the symbol's arity, and
 * prints the atom in infix form by building an SMT-LIB term and translating it.
 */
package com.zenlero.clp;

import com.zenlero.clp.translate.Translator;
import com.zenlero.execute.symbolic.value.Value;

public class Atom {

	private final PredSymbol predicate;

	private final Value[] args;


	public Atom(PredSymbol predicate, Value[] args) {
		if (args == null) {
			throw new IllegalArgumentException("cannot create atom: argument array is null");
		}
		if (predicate.getArity() != args.length) {
			throw new IllegalArgumentException("cannot create atom: illegal number of arguments");
		}

		this.predicate = predicate;
		// Copies the array so later writes to the caller's array do not change this atom; the
		// values themselves are shared.
		this.args = new Value[args.length];
		for (int i = 0; i < this.args.length; i++) {
			this.args[i] = args[i];
		}
	}

	public Atom( PredSymbol predicate ) {
		if (predicate.getArity() != 0) {
			throw new IllegalArgumentException("cannot create atom: arity of predicate symbol is not 0");
		}
		this.predicate = predicate;
		this.args = new Value[0];
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		sb.append(predicate.toString());
		sb.append(" ");
		for (Value v : args) {
			sb.append(v.getSMTLIBValue() + " ");
		}
		sb.append(")");
		// For values that render as x and 3, the built string is "(p x 3 )" and the result is
		// "p(x,3)"; with no arguments "(p )" becomes just "p".
		return new Translator().translateTerm(sb.toString());
	}


}

/*
 * Represents an integer known only as an SMT-LIB term, either a fresh name or a compound
 * expression built by arithmetic. Every arithmetic step returns a new symbolic term and every
 * comparison returns an assert string, so nothing is folded here even when the operand is
 * concrete. Fresh names come from one static counter shared by all instances.
 */
package com.zenlero.execute.symbolic.value;

public class ValueIntSymbolic extends ValueInt {

	/**
	 * Prefix of fresh names; together with the counter it gives N0, N1 and so on.
	 */
	public static final char SYMBOL = 'N';
	// counter used to number fresh symbols
	private static int count = 0;

	public ValueIntSymbolic() {
		// Uses the counter's current value and then advances it, so the first fresh value is N0
		// and the next is N1.
		super(String.format("%s%d", SYMBOL, count++));
	}

	/**
	 * Wraps the given SMT-LIB text as is; the arithmetic methods use this to hold compound terms
	 * such as (+ N0 1).
	 */
	public ValueIntSymbolic(String v) {
		super(v);
	}

	public ValueIntSymbolic(ValueIntSymbolic v) {
		super(v);
	}

	/**
	 * Requires the same class and the same text, so equality is syntactic: (+ N0 1) and (+ 1 N0)
	 * are not equal.
	 */
	public boolean equals(Object o) {
		if (o instanceof ValueIntSymbolic) {
			if (super.equals(o))
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public Value addInt(Value val) {
		if (!(val instanceof ValueInt) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("addInt with a non-int value");

		// The operand goes through toInt, so raw 4 becomes the literal 4 and N0 plus raw 4 gives
		// (+ N0 4).
		return new ValueIntSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), val.toInt().getSMTLIBValue()));
	}

	@Override
	public Value subInt(Value val) {
		if (!(val instanceof ValueInt) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("subInt with a non-int value");

		return new ValueIntSymbolic(String.format("(- %s %s)", getSMTLIBValue(), val.toInt().getSMTLIBValue()));
	}

	@Override
	public Value toReal() {
		// Throws unconditionally, because a symbolic integer has no real counterpart here.
		throw new IllegalStateException("a symbolic integer cannot be converted to a real");
	}

	/*
	 * SMT-LIB constraints
	 */
	@Override
	public String eqzConstraint() {
		// Always an assert, e.g. N0 eqz gives (assert (= N0 0)).
		return String.format("(assert (= %s 0))", getSMTLIBValue());
	}

	@Override
	public String nezConstraint() {
		return String.format("(assert (not (= %s 0)))", getSMTLIBValue());
	}

	@Override
	public String lezConstraint() {
		return String.format("(assert (<= %s 0))", getSMTLIBValue());
	}

	@Override
	public String gezConstraint() {
		return String.format("(assert (>= %s 0))", getSMTLIBValue());
	}

	@Override
	public String ltzConstraint() {
		return String.format("(assert (< %s 0))", getSMTLIBValue());
	}

	@Override
	public String gtzConstraint() {
		return String.format("(assert (> %s 0))", getSMTLIBValue());
	}

	@Override
	public String eqConstraint(Value v) {
		// A real or a ValueCLP operand throws. A raw operand counts as its literal.
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("eq with a non-int value");

		return String.format("(assert (= %s %s))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public String neConstraint(Value v) {
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("ne with a non-int value");

		return String.format("(assert (not (= %s %s)))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public String leConstraint(Value v) {
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("le with a non-int value");

		return String.format("(assert (<= %s %s))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public String geConstraint(Value v) {
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("ge with a non-int value");

		return String.format("(assert (>= %s %s))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public String ltConstraint(Value v) {
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("lt with a non-int value");

		return String.format("(assert (< %s %s))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public String gtConstraint(Value v) {
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("gt with a non-int value");

		return String.format("(assert (> %s %s))", getSMTLIBValue(), v.toInt().getSMTLIBValue());
	}

	@Override
	public Value copy() {
		return new ValueIntSymbolic(this);
	}

	@Override
	public String toString() {
		return String.format("int_symb(%s)", getSMTLIBValue());
	}
}

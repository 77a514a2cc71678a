/*
 * Represents a concrete long integer and folds operations on it whenever the other side is also
 * concrete. Arithmetic with a primitive or raw operand computes the long result directly; with a
 * symbolic operand it builds an SMT-LIB term instead. Comparisons follow the same split: a
 * concrete pair returns an empty string when the relation holds and null when it fails, while a
 * symbolic operand yields an assert string.
 */
package com.zenlero.execute.symbolic.value;

public class ValueIntPrimitive extends ValueInt {

	/**
	 * The concrete number; the inherited text is its SMT-LIB literal.
	 */
	private final long value;

	public ValueIntPrimitive(long v) {
		// SMT-LIB numerals are non-negative, so negatives are written as a negation: 7 becomes 7
		// and -7 becomes (- 7).
		super(v >= 0 ? String.valueOf(v) : String.format("(- %d)", -1 * v));
		this.value = v;
	}

	public ValueIntPrimitive(ValueIntPrimitive v) {
		super(v);
		this.value = v.value;
	}

	public boolean equals(Object o) {
		if (o instanceof ValueIntPrimitive) {
			// Needs both the same class and the same text, so int(5) is not equal to raw 5
			// although both have the text 5.
			if (super.equals(o))
				return true;
			else
				return false;
		} else
			return false;
	}

	public long getLongValue() {
		return this.value;
	}

	@Override
	public Value addInt(Value val) {
		if (val instanceof ValueIntSymbolic) {
			// A symbolic operand forces a term, e.g. 3 plus N0 gives (+ 3 N0).
			return new ValueIntSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), val.getSMTLIBValue()));
		} else if (val instanceof ValueIntPrimitive) {
			// Both concrete: fold with long addition, so int(3) plus int(4) gives int(7).
			return new ValueIntPrimitive(this.getLongValue() + ((ValueIntPrimitive) val).getLongValue());
		} else if (val instanceof ValueRaw) {
			// The raw operand counts as its literal, so adding raw -1 adds -1.
			return new ValueIntPrimitive(this.getLongValue() + ((ValueRaw) val).getLongValue());
		} else
			throw new IllegalArgumentException("addInt with a non-int value");
	}

	@Override
	public Value subInt(Value val) {
		if (val instanceof ValueIntSymbolic) {
			// Order is kept with this as the minuend, so 3 minus N0 gives (- 3 N0).
			return new ValueIntSymbolic(String.format("(- %s %s)", getSMTLIBValue(), val.getSMTLIBValue()));
		} else if (val instanceof ValueIntPrimitive) {
			return new ValueIntPrimitive(this.getLongValue() - ((ValueIntPrimitive) val).getLongValue());
		} else if (val instanceof ValueRaw) {
			return new ValueIntPrimitive(this.getLongValue() - ((ValueRaw) val).getLongValue());
		} else
			throw new IllegalArgumentException("subInt with a non-int value");
	}

	@Override
	public Value toReal() {
		return new ValueRealPrimitive(this.value);
	}

	/*
	 * SMT-LIB constraints
	 */
	@Override
	public String eqzConstraint() {
		// Decided concretely: an empty string when the value is zero, null otherwise.
		return value == 0 ? "" : null;
	}

	@Override
	public String nezConstraint() {
		return value != 0 ? "" : null;
	}

	@Override
	public String lezConstraint() {
		return value <= 0 ? "" : null;
	}

	@Override
	public String gezConstraint() {
		return value >= 0 ? "" : null;
	}

	@Override
	public String ltzConstraint() {
		return value < 0 ? "" : null;
	}

	@Override
	public String gtzConstraint() {
		return value > 0 ? "" : null;
	}

	@Override
	public String eqConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			// Only a symbolic operand produces an assert; int(2) against N0 gives (assert (= 2
			// N0)).
			return String.format("(assert (= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			// Concrete pair: int(2) eq int(2) gives the empty string, and int(2) eq int(3) gives
			// null.
			return getLongValue() == ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			// A raw operand is compared as its literal, so int(-1) equals raw -1.
			return getLongValue() == ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("eq with a non-int value");
	}

	@Override
	public String neConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			return String.format("(assert (not (= %s %s)))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			return getLongValue() != ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			return getLongValue() != ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("ne with a non-int value");
	}

	@Override
	public String leConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			return String.format("(assert (<= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			// For example, int(-1) le raw 0 holds, so the result is the empty string.
			return getLongValue() <= ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			return getLongValue() <= ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("le with a non-int value");
	}

	@Override
	public String geConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			return String.format("(assert (>= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			return getLongValue() >= ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			return getLongValue() >= ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("ge with a non-int value");
	}

	@Override
	public String ltConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			return String.format("(assert (< %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			return getLongValue() < ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			return getLongValue() < ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("lt with a non-int value");
	}

	@Override
	public String gtConstraint(Value v) {
		if (v instanceof ValueIntSymbolic) {
			return String.format("(assert (> %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
		} else if (v instanceof ValueIntPrimitive) {
			return getLongValue() > ((ValueIntPrimitive) v).getLongValue() ? "" : null;
		} else if (v instanceof ValueRaw) {
			return getLongValue() > ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			throw new IllegalArgumentException("gt with a non-int value");
	}

	@Override
	public Value copy() {
		return new ValueIntPrimitive(this);
	}

	@Override
	public String toString() {
		// Prints the plain number, e.g. int(-7), not its SMT-LIB form.
		return String.format("int(%d)", this.value);
	}
}

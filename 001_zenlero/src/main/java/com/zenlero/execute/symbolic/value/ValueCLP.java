/*
 * Represents an opaque value known only by its SMT-LIB name, never null, whose operations all
 * yield symbolic results. Integer and real arithmetic wrap the operand's converted text in a
 * prefix term and return a new symbolic integer or real. Comparisons always return an assert
 * string rather than a concrete answer. Converting the value itself to an integer or real throws,
 * so it works as the left side of arithmetic but not as a converted operand.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;

public class ValueCLP extends Value {

	public ValueCLP(String v) {
		super(v);
	}

	/**
	 * Copies the SMT-LIB text; a null argument throws in Value's copy constructor.
	 */
	public ValueCLP(ValueCLP v) {
		super(v);
	}

	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	public boolean canBeNull(State sigma) {
		return false;
	}

	@Override
	public Value addInt(Value val) {
		// Raw operands go through toInt as their literal. For example, raw -1 enters the term as
		// "(- 1)".
		if (!(val instanceof ValueInt) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("addInt with a non-int value");

		// Example: with text x and operand int(2), the result is the symbolic integer (+ x 2). A
		// symbolic operand comes through toInt unchanged.
		return new ValueIntSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), val.toInt().getSMTLIBValue()));
	}

	@Override
	public Value subInt(Value val) {
		if (!(val instanceof ValueInt) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("subInt with a non-int value");

		return new ValueIntSymbolic(String.format("(- %s %s)", getSMTLIBValue(), val.toInt().getSMTLIBValue()));
	}

	@Override
	public Value toInt() {
		// Throws unconditionally; the int operations shown reject a ValueCLP operand before
		// calling toInt on it.
		throw new IllegalStateException("a register cannot be converted to an integer");
	}

	@Override
	public Value addReal(Value val) {
		if (!(val instanceof ValueReal) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("addReal with a non-real value");

		// The operand must be a real or raw; raw bits go through toReal and so are read as a
		// double. The result is a new symbolic real with the operand's text on the right.
		return new ValueRealSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), val.toReal().getSMTLIBValue()));
	}

	@Override
	public Value subReal(Value val) {
		if (!(val instanceof ValueReal) && !(val instanceof ValueRaw))
			throw new IllegalArgumentException("subReal with a non-real value");

		return new ValueRealSymbolic(String.format("(- %s %s)", getSMTLIBValue(), val.toReal().getSMTLIBValue()));
	}

	@Override
	public Value toReal() {
		throw new IllegalStateException("a register cannot be converted to a real");
	}

	@Override
	public String eqzConstraint() {
		// Comparisons against zero always return an assert on this value's text, e.g. (assert (= x
		// 0)).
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
		if (!(v instanceof ValueInt) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("eq with a non-int value");

		// The operand's converted text is the right side, so raw 5 gives (assert (= x 5)). A real
		// or another ValueCLP throws.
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
	public String eqRealConstraint(Value v) {
		if (!(v instanceof ValueReal) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("eq-real with a non-real value");

		// Real comparisons accept reals or raw bits; a raw operand is compared as the double its
		// bits encode, not as its integer literal.
		return String.format("(assert (= %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
	}

	@Override
	public String ltRealConstraint(Value v) {
		if (!(v instanceof ValueReal) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("lt-real with a non-real value");

		return String.format("(assert (< %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
	}

	@Override
	public String gtRealConstraint(Value v) {
		if (!(v instanceof ValueReal) && !(v instanceof ValueRaw))
			throw new IllegalArgumentException("gt-real with a non-real value");

		return String.format("(assert (> %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
	}

	@Override
	public Value copy() {
		// Returns a new ValueCLP with the same text, which is equal to this under equals.
		return new ValueCLP(this);
	}
}

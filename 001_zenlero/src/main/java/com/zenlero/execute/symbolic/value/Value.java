/*
 * Defines the shared shape of symbolic-execution values: each holds its SMT-LIB text, which
 * subclasses use to build arithmetic terms and constraint strings. Integer and real arithmetic,
 * conversions, comparisons against zero and two-operand comparisons are all left to subclasses, as
 * are null checks and copying.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;

public abstract class Value {

	/**
	 * SMT-LIB text of the value, and the only thing this class's equals compares.
	 */
	private final String value;

	protected Value(String v) {
		this.value = v;
	}

	/**
	 * Copies only the text; a null source throws before anything is read.
	 */
	public Value(Value v) {
		if (v == null)
			throw new IllegalArgumentException("cannot copy a null value");
		this.value = v.value;
	}

	public boolean equals(Object o) {
		if (o instanceof Value) {
			Value v = (Value) o;
			return value.equals(v.value);
		} else
			return false;
	}

	public abstract boolean isNull();

	public abstract boolean canBeNull(State sigma);

	public String getSMTLIBValue() {
		return value;
	}

	public abstract Value addInt(Value val);

	public abstract Value subInt(Value val);

	public abstract Value toInt();

	public abstract Value addReal(Value val);

	public abstract Value subReal(Value val);

	public abstract Value toReal();

	/*
	 * SMT-LIB constraints
	 */
	public abstract String eqzConstraint();

	public abstract String nezConstraint();

	public abstract String lezConstraint();

	public abstract String gezConstraint();

	public abstract String ltzConstraint();

	public abstract String gtzConstraint();

	/**
	 * Two-operand comparisons put this value on the left and v on the right, as in (<= this v).
	 */
	public abstract String eqConstraint(Value v);

	public abstract String neConstraint(Value v);

	public abstract String leConstraint(Value v);

	public abstract String geConstraint(Value v);

	public abstract String ltConstraint(Value v);

	public abstract String gtConstraint(Value v);

	public abstract String eqRealConstraint(Value v);

	public abstract String ltRealConstraint(Value v);

	public abstract String gtRealConstraint(Value v);

	public abstract Value copy();
}

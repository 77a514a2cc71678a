/*
 * Supplies the behaviour all integer values share: an integer is never null, converts to an
 * integer as itself, and rejects real arithmetic and real comparisons by throwing
 * IllegalArgumentException.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;

public abstract class ValueInt extends Value {

	protected ValueInt(String v) {
		super(v);
	}

	public ValueInt(ValueInt v) {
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
	public Value toInt() {
		// Returns this rather than a copy, so terms built from toInt use the same object.
		return this;
	}

	@Override
	public Value addReal(Value v) {
		throw new IllegalArgumentException("addReal with an integer value");
	}

	@Override
	public Value subReal(Value v) {
		throw new IllegalArgumentException("subReal with an integer value");
	}

	@Override
	public String eqRealConstraint(Value v) {
		throw new IllegalArgumentException("eq-real with a non-real value");
	}

	@Override
	public String ltRealConstraint(Value v) {
		throw new IllegalArgumentException("lt-real with a non-real value");
	}

	@Override
	public String gtRealConstraint(Value v) {
		throw new IllegalArgumentException("gt-real with a non-real value");
	}
}

/*
 * Represents an untyped 64-bit literal that takes its meaning from the operation applied to it.
 * Arithmetic and conversions build a concrete integer or real and hand the work to it. Comparisons
 * between two raws are decided here; for any other operand the call is passed to that operand,
 * with the relation mirrored because the operand becomes the left side. Zero is the only null raw
 * value.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;

/**
 * Untyped bits. Int operations take them as the literal, already sign-extended when the instruction
 * was read, and real operations reinterpret all 64 bits as a double.
 */
public class ValueRaw extends Value {

	/**
	 * The 64 bits as a signed long; the inherited text is made from it with String.valueOf.
	 */
	private final long value;

	public ValueRaw(long v) {
		super(String.valueOf(v));
		this.value = v;
	}

	public ValueRaw(ValueRaw v) {
		super(v);
		this.value = v.value;
	}

	public boolean equals(Object o) {
		if (o instanceof ValueRaw) {
			if (super.equals(o))
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public boolean isNull() {
		// A raw is null exactly when its bits are zero.
		if (value == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canBeNull(State sigma) {
		// The state is not consulted, since a concrete literal either is zero or is not.
		return isNull();
	}

	public long getLongValue() {
		// InsFormat has already sign-extended the literal, so 200 stays 200 and -1 stays -1.
		return value;
	}

	public double getDoubleValue() {
		// Reinterprets the same bits rather than converting the number: raw 0 gives 0.0, but raw 1
		// does not give 1.0.
		return Double.longBitsToDouble(value);
	}

	@Override
	public Value addInt(Value val) {
		// Takes the literal and then follows ValueIntPrimitive's rules for the operand.
		return new ValueIntPrimitive(this.getLongValue()).addInt(val);
	}

	@Override
	public Value subInt(Value val) {
		return new ValueIntPrimitive(this.getLongValue()).subInt(val);
	}

	@Override
	public Value toInt() {
		return new ValueIntPrimitive(this.getLongValue());
	}

	@Override
	public Value addReal(Value val) {
		// Reads the bits as a double first, then follows ValueRealPrimitive's rules for the
		// operand.
		return new ValueRealPrimitive(getDoubleValue()).addReal(val);
	}

	@Override
	public Value subReal(Value val) {
		return new ValueRealPrimitive(getDoubleValue()).subReal(val);
	}

	@Override
	public Value toReal() {
		return new ValueRealPrimitive(getDoubleValue());
	}

	/*
	 * SMT-LIB constraints
	 */
	@Override
	public String eqzConstraint() {
		return getLongValue() == 0 ? "" : null;
	}

	@Override
	public String nezConstraint() {
		return getLongValue() != 0 ? "" : null;
	}

	@Override
	public String lezConstraint() {
		return getLongValue() <= 0 ? "" : null;
	}

	@Override
	public String gezConstraint() {
		return getLongValue() >= 0 ? "" : null;
	}

	@Override
	public String ltzConstraint() {
		return getLongValue() < 0 ? "" : null;
	}

	@Override
	public String gtzConstraint() {
		return getLongValue() > 0 ? "" : null;
	}

	@Override
	public String eqConstraint(Value v) {
		// Raw against raw compares the literals. Any other operand is handled by that
		// operand's own method.
		if (v instanceof ValueRaw) {
			return getLongValue() == ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.eqConstraint(this);
	}

	@Override
	public String neConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getLongValue() != ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.neConstraint(this);
	}

	@Override
	public String leConstraint(Value v) {
		// Raw le x is the same as x ge raw, so the call is mirrored to keep the other value as
		// receiver; e.g. raw 3 le N0 gives (assert (>= N0 3)).
		if (v instanceof ValueRaw) {
			return getLongValue() <= ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.geConstraint(this);
	}

	@Override
	public String geConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getLongValue() >= ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.leConstraint(this);
	}

	@Override
	public String ltConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getLongValue() < ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.gtConstraint(this);
	}

	@Override
	public String gtConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getLongValue() > ((ValueRaw) v).getLongValue() ? "" : null;
		} else
			return v.ltConstraint(this);
	}

	@Override
	public String eqRealConstraint(Value v) {
		if (v instanceof ValueRaw) {
			// Two raws compare as the doubles in their bits, so raw 0 eq-real raw 0 gives the
			// empty string.
			return getDoubleValue() == ((ValueRaw) v).getDoubleValue() ? "" : null;
		} else
			return v.eqRealConstraint(this);
	}

	@Override
	public String ltRealConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getDoubleValue() < ((ValueRaw) v).getDoubleValue() ? "" : null;
		} else
			return v.gtRealConstraint(this);
	}

	@Override
	public String gtRealConstraint(Value v) {
		if (v instanceof ValueRaw) {
			return getDoubleValue() > ((ValueRaw) v).getDoubleValue() ? "" : null;
		} else
			return v.ltRealConstraint(this);
	}

	@Override
	public Value copy() {
		return new ValueRaw(this);
	}

	@Override
	public String toString() {
		// %x prints the two's-complement bits, so raw -1 shows as raw(0xffffffffffffffff).
		return String.format("raw(0x%x)", this.value);
	}
}

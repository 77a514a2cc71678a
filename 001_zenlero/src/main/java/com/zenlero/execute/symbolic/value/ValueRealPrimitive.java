/*
 * Holds a concrete double. Arithmetic and comparisons with other concrete reals, or with a
 * ValueRaw, are worked out at once, while any operation with a symbolic real produces SMT-LIB text
 * instead. The comparison methods give one of three results: an empty string when the relation
 * holds for concrete inputs, null when it cannot hold, and an assert term for the solver when the
 * other operand is symbolic.
 */
package com.zenlero.execute.symbolic.value;

import java.math.BigDecimal;

public class ValueRealPrimitive extends ValueReal {
    /**
     * Concrete operands are read from this double directly, not from the text form.
     */
    private final double value;

    public ValueRealPrimitive(double v) {
        // Negative numbers are written as a negation term, and every digit is written out with no
        // exponent. For example, -2.5 becomes "(- 2.5)" and 1.0E7 becomes "10000000".
        super(v >= 0 ? BigDecimal.valueOf(v).toPlainString() : String.format("(- %s)", BigDecimal.valueOf(-1 * v).toPlainString()));
        this.value = v;
    }

    public ValueRealPrimitive(ValueRealPrimitive v) {
        super(v);
        this.value = v.value;
    }

    @Override
    public boolean equals(Object o) {
        // Only the class test and the superclass check decide equality; the double field is not
        // compared here.
        if (o instanceof ValueRealPrimitive) {
            if (super.equals(o)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public double getDoubleValue() {
        return value;
    }

    @Override
    public Value toInt() {
        // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return new ValueIntPrimitive((long) value);
    }

    @Override
    public Value addReal(Value v) {
        // A symbolic operand makes the sum symbolic, e.g. 1.5 with X0 gives "(+ 1.5 X0)". Two
        // concrete operands add at once, e.g. 1.5 + 2.0 gives 3.5.
        if (v instanceof ValueRealSymbolic) {
            return new ValueRealSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), v.getSMTLIBValue()));
        } else if (v instanceof ValueRealPrimitive) {
            return new ValueRealPrimitive(getDoubleValue() + ((ValueRealPrimitive) v).getDoubleValue());
        } else if (v instanceof ValueRaw) {
            return new ValueRealPrimitive(getDoubleValue() + ((ValueRaw) v).getDoubleValue());
        } else {
            throw new IllegalArgumentException("addReal with a non-real value");
        }
    }

    @Override
    public Value subReal(Value v) {
        // The operand order is kept in the symbolic form, so 4.0 minus X1 gives "(- 4.0 X1)" and
        // not its reverse.
        if (v instanceof ValueRealSymbolic) {
            return new ValueRealSymbolic(String.format("(- %s %s)", getSMTLIBValue(), v.getSMTLIBValue()));
        } else if (v instanceof ValueRealPrimitive) {
            return new ValueRealPrimitive(getDoubleValue() - ((ValueRealPrimitive) v).getDoubleValue());
        } else if (v instanceof ValueRaw) {
            return new ValueRealPrimitive(getDoubleValue() - ((ValueRaw) v).getDoubleValue());
        } else {
            throw new IllegalArgumentException("subReal with a non-real value");
        }
    }

    @Override
    public String eqRealConstraint(Value v) {
        if (v instanceof ValueRealSymbolic) {
            return String.format("(assert (= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueRealPrimitive) {
            // Equal doubles give "", meaning the relation holds with no constraint. Unequal
            // doubles give null, meaning it cannot hold; for example, 2.0 against 3.0 yields null.
            return getDoubleValue() == ((ValueRealPrimitive) v).getDoubleValue() ? "" : null;
        } else if (v instanceof ValueRaw) {
            return getDoubleValue() == ((ValueRaw) v).getDoubleValue() ? "" : null;
        } else {
            throw new IllegalArgumentException("eq-real with a non-real value");
        }
    }

    @Override
    public String ltRealConstraint(Value v) {
        if (v instanceof ValueRealSymbolic) {
            return String.format("(assert (< %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueRealPrimitive) {
            // For 1.0 against 2.0 this returns ""; with the operands swapped it returns null.
            return getDoubleValue() < ((ValueRealPrimitive) v).getDoubleValue() ? "" : null;
        } else if (v instanceof ValueRaw) {
            return getDoubleValue() < ((ValueRaw) v).getDoubleValue() ? "" : null;
        } else {
            throw new IllegalArgumentException("lt-real with a non-real value");
        }
    }

    @Override
    public String gtRealConstraint(Value v) {
        if (v instanceof ValueRealSymbolic) {
            // This mirrors ltRealConstraint with the relation flipped, so 3.0 against 1.0 returns
            // "".
            return String.format("(assert (> %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueRealPrimitive) {
            return getDoubleValue() > ((ValueRealPrimitive) v).getDoubleValue() ? "" : null;
        } else if (v instanceof ValueRaw) {
            return getDoubleValue() > ((ValueRaw) v).getDoubleValue() ? "" : null;
        } else {
            throw new IllegalArgumentException("gt-real with a non-real value");
        }
    }

    @Override
    public Value copy() {
        return new ValueRealPrimitive(this);
    }

    @Override
    public String toString() {
        // %f prints six decimals, so 0.5 shows as real(0.500000).
        return String.format("real(%f)", value);
    }
}

/*
 * Represents an unknown real as an SMT-LIB name or expression. Every arithmetic step or comparison
 * with it produces new SMT-LIB text rather than a number. Fresh unknowns take their names from a
 * counter shared by all instances, and compound results wrap both operands' text in an operator
 * term. The comparisons always return an assert term, never "" or null.
 */
package com.zenlero.execute.symbolic.value;

public class ValueRealSymbolic extends ValueReal {
    public static final char SYMBOL = 'X';
    /**
     * The counter is static, so numbering runs across every instance as X0, X1 and so on, and it
     * is never reset.
     */
    private static int count = 0;

    public ValueRealSymbolic() {
        super(String.format("%s%d", SYMBOL, count++));
    }

    /**
     * Wraps an existing expression without taking a counter value.
     */
    public ValueRealSymbolic(String v) {
        super(v);
    }

    public ValueRealSymbolic(ValueRealSymbolic v) {
        super(v);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValueRealSymbolic) {
            if (super.equals(o)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Value toInt() {
        // There is no concrete number to truncate, so the conversion is refused.
        throw new IllegalStateException("a symbolic real cannot be converted to an integer");
    }

    @Override
    public Value addReal(Value v) {
        // ValueRaw operands are accepted as well. The operand's toReal text is used, so a concrete
        // 2.5 added to X0 gives "(+ X0 2.5)".
        if (!((v instanceof ValueReal) || (v instanceof ValueRaw))) {
            throw new IllegalArgumentException("addReal with a non-real value");
        }
        return new ValueRealSymbolic(String.format("(+ %s %s)", getSMTLIBValue(), v.toReal().getSMTLIBValue()));
    }

    @Override
    public Value subReal(Value v) {
        if (!((v instanceof ValueReal) || (v instanceof ValueRaw))) {
            throw new IllegalArgumentException("subReal with a non-real value");
        }
        return new ValueRealSymbolic(String.format("(- %s %s)", getSMTLIBValue(), v.toReal().getSMTLIBValue()));
    }

    @Override
    public String eqRealConstraint(Value v) {
        if (!((v instanceof ValueReal) || (v instanceof ValueRaw))) {
            throw new IllegalArgumentException("eq-real with a non-real value");
        }
        return String.format("(assert (= %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
    }

    @Override
    public String ltRealConstraint(Value v) {
        if (!((v instanceof ValueReal) || (v instanceof ValueRaw))) {
            throw new IllegalArgumentException("lt-real with a non-real value");
        }
        // For example, X1 against a concrete 4.0 gives "(assert (< X1 4.0))".
        return String.format("(assert (< %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
    }

    @Override
    public String gtRealConstraint(Value v) {
        if (!((v instanceof ValueReal) || (v instanceof ValueRaw))) {
            throw new IllegalArgumentException("gt-real with a non-real value");
        }
        return String.format("(assert (> %s %s))", getSMTLIBValue(), v.toReal().getSMTLIBValue());
    }

    @Override
    public Value copy() {
        return new ValueRealSymbolic(this);
    }

    @Override
    public String toString() {
        return String.format("real_symb(%s)", getSMTLIBValue());
    }
}

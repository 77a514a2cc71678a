/*
 * An unknown reference named by an SMT-LIB symbol, whose nullness and equalities are left to the
 * solver. Fresh symbols come from a counter shared by all instances. canBeNull asks the solver
 * whether the state's integer path condition still lets the symbol be 0. The constraint methods
 * return assert terms over the symbol, with 0 standing for null.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.Solver;
import com.zenlero.execute.symbolic.State;

public class ValueReferenceSymbolic extends ValueReference {
    public static final char SYMBOL = 'L';
    /**
     * The counter is shared across all instances, giving L0, L1 and so on in creation order.
     */
    private static int count = 0;

    public ValueReferenceSymbolic(long type_idx, String typeName) {
        super(String.format("%s%d", SYMBOL, count++), type_idx, typeName);
    }

    public ValueReferenceSymbolic(String v, long type_idx, String typeName) {
        super(v, type_idx, typeName);
    }

    public ValueReferenceSymbolic(ValueReferenceSymbolic v) {
        super(v);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValueReferenceSymbolic) {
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
    public boolean isNull() {
        return false;
    }

    @Override
    public boolean canBeNull(State sigma) {
        String pc = sigma.getIntPathCondition();
        // The null assertion is appended after the path condition, e.g. the path condition
        // followed by "(assert (= L2 0))". Any solver answer other than SAT counts as not null.
        String pc_and_null = String.format("%s(assert (= %s 0))", pc, getSMTLIBValue());
        if (Solver.checkIntSat(pc_and_null) == Solver.SAT) {
            return true;
        }
        return false;
    }

    @Override
    public String eqzConstraint() {
        return String.format("(assert (= %s 0))", getSMTLIBValue());
    }

    @Override
    public String nezConstraint() {
        // Non-null is written as strictly positive, which matches concrete locations, since those
        // are always above 0.
        return String.format("(assert (< 0 %s))", getSMTLIBValue());
    }

    @Override
    public String eqConstraint(Value v) {
        if (v instanceof ValueReference) {
            // Any reference is accepted here. A concrete one contributes the text built from its
            // location, e.g. "(assert (= L0 5))", or "0" for the null reference.
            return String.format("(assert (= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueRaw && v.isNull()) {
            return String.format("(assert (= %s 0))", getSMTLIBValue());
        } else {
            throw new IllegalArgumentException("eq with a non-reference value");
        }
    }

    @Override
    public String neConstraint(Value v) {
        if (v instanceof ValueReference) {
            return String.format("(assert (not (= %s %s)))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueRaw && v.isNull()) {
            return String.format("(assert (not (= %s 0)))", getSMTLIBValue());
        } else {
            throw new IllegalArgumentException("ne with a non-reference value");
        }
    }

    @Override
    public Value copy() {
        return new ValueReferenceSymbolic(this);
    }

    @Override
    public String toString() {
        return String.format("ref_symb(%s, type_idx=%#x, type_name=%s)", getSMTLIBValue(), getTypeIdx(), getTypeName());
    }
}

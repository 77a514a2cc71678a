/*
 * A concrete reference given by a heap location, where 0 is the null reference and positive
 * numbers name heap elements whose class index and type name the reference copies. Because the
 * location is known, null tests and comparisons with other concrete references resolve at once to
 * "" (holds) or null (cannot hold). Only a comparison with a symbolic reference produces an assert
 * term.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapElement;

public class ValueReferencePrimitive extends ValueReference {
    private final int location;

    /**
     * Builds the null reference: location 0, text "0", type index -1 and no type name.
     */
    public ValueReferencePrimitive() {
        super("0", -1, null);
        this.location = 0;
    }

    public ValueReferencePrimitive(int v, HeapElement element) {
        // The element is read for its type data before the location is checked. Any location of 0
        // or below is rejected, so this constructor never builds a null reference.
        super(String.valueOf(v), element.getClassIdx(), element.getTypeName());
        this.location = v;
        if (location <= 0) {
            throw new IllegalArgumentException(String.format("creation of a reference from location %d <= 0", location));
        }
    }

    public ValueReferencePrimitive(ValueReferencePrimitive v) {
        super(v);
        this.location = v.location;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValueReferencePrimitive) {
            ValueReferencePrimitive other = (ValueReferencePrimitive) o;
            if ((location == other.location) && super.equals(other)) {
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
        if (location == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canBeNull(State sigma) {
        // A concrete reference needs no solver: it can be null only if it is null now.
        return isNull();
    }

    public int getLocation() {
        // Callers must test isNull first, because the null reference has no location to return.
        if (location == 0)
            throw new IllegalStateException("null reference");
        else
            return location;
    }

    @Override
    public String eqzConstraint() {
        return (location == 0) ? "" : null;
    }

    @Override
    public String nezConstraint() {
        return (location != 0) ? "" : null;
    }

    @Override
    public String eqConstraint(Value v) {
        // Against a symbolic reference the equality goes to the solver, e.g. "(assert (= 3 L0))"
        // for location 3. Two concrete references compare locations, and a raw null matches only
        // when this reference is null.
        if (v instanceof ValueReferenceSymbolic) {
            return String.format("(assert (= %s %s))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueReferencePrimitive) {
            return (location == ((ValueReferencePrimitive) v).location) ? "" : null;
        } else if (v instanceof ValueRaw && v.isNull()) {
            return isNull() ? "" : null;
        } else {
            throw new IllegalArgumentException("eq with a non-reference value");
        }
    }

    @Override
    public String neConstraint(Value v) {
        if (v instanceof ValueReferenceSymbolic) {
            // This is the inverse of eqConstraint: equal locations give null and different ones
            // give "".
            return String.format("(assert (not (= %s %s)))", getSMTLIBValue(), v.getSMTLIBValue());
        } else if (v instanceof ValueReferencePrimitive) {
            return (location == ((ValueReferencePrimitive) v).location) ? null : "";
        } else if (v instanceof ValueRaw && v.isNull()) {
            return isNull() ? null : "";
        } else {
            throw new IllegalArgumentException("eq with a non-reference value");
        }
    }

    @Override
    public Value copy() {
        return new ValueReferencePrimitive(this);
    }

    @Override
    public String toString() {
        return String.format("ref(loc=%d, type_idx=%#x, type_name=%s)", location, getTypeIdx(), getTypeName());
    }
}

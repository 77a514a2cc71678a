/*
 * Real-valued symbolic values share this base. A real is never the null reference. Every integer
 * operation and every integer comparison throws here, so only real addition, subtraction and the
 * real comparisons are left to the concrete and symbolic subclasses.
 */
package com.zenlero.execute.symbolic.value;

import com.zenlero.execute.symbolic.State;

public abstract class ValueReal extends Value {
    protected ValueReal(String v) {
        super(v);
    }

    public ValueReal(ValueReal v) {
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
    public Value addInt(Value v) {
        throw new IllegalArgumentException("addInt with a real value");
    }

    @Override
    public Value subInt(Value v) {
        throw new IllegalArgumentException("subInt with a real value");
    }

    @Override
    public Value toReal() {
        return this;
    }

    @Override
    public String eqzConstraint() {
        throw new IllegalArgumentException("eqz with a real value");
    }

    @Override
    public String nezConstraint() {
        throw new IllegalArgumentException("nez with a real value");
    }

    @Override
    public String lezConstraint() {
        throw new IllegalArgumentException("lez with a real value");
    }

    @Override
    public String gezConstraint() {
        throw new IllegalArgumentException("gez with a real value");
    }

    @Override
    public String ltzConstraint() {
        throw new IllegalArgumentException("ltz with a real value");
    }

    @Override
    public String gtzConstraint() {
        throw new IllegalArgumentException("gtz with a real value");
    }

    @Override
    public String eqConstraint(Value v) {
        throw new IllegalArgumentException("eq with a real value");
    }

    @Override
    public String neConstraint(Value v) {
        throw new IllegalArgumentException("ne with a real value");
    }

    @Override
    public String leConstraint(Value v) {
        throw new IllegalArgumentException("le with a real value");
    }

    @Override
    public String geConstraint(Value v) {
        throw new IllegalArgumentException("ge with a real value");
    }

    @Override
    public String ltConstraint(Value v) {
        throw new IllegalArgumentException("lt with a real value");
    }

    @Override
    public String gtConstraint(Value v) {
        throw new IllegalArgumentException("gt with a real value");
    }
}

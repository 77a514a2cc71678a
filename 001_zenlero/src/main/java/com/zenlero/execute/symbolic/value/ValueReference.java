/*
 * Base for reference values that carry the type index and type name of their target. Equality
 * needs the same index, the same name (two null names match) and the superclass check. Every
 * integer or real arithmetic operation, conversion and ordering throws, so subclasses decide only
 * nullness, the zero tests and the equality or inequality constraints.
 */
package com.zenlero.execute.symbolic.value;

import java.util.Objects;

public abstract class ValueReference extends Value {
    /**
     * ValueReferencePrimitive builds its null reference with -1 here and a null name.
     */
    private final long type_idx;
    private final String typeName;

    protected ValueReference(String v, long type_idx, String typeName) {
        super(v);
        this.type_idx = type_idx;
        this.typeName = typeName;
    }

    public ValueReference(ValueReference v) {
        super(v);
        type_idx = v.type_idx;
        typeName = v.typeName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValueReference) {
            ValueReference other = (ValueReference) o;
            // the null reference has no type name
            if ((type_idx == other.type_idx) && Objects.equals(typeName, other.typeName) && super.equals(other)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public long getTypeIdx() {
        return type_idx;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * References take part in no arithmetic. Arithmetic calls fail with IllegalArgumentException,
     * and the conversions below fail with IllegalStateException.
     */
    @Override
    public Value addInt(Value v) {
        throw new IllegalArgumentException("addInt with a reference value");
    }

    @Override
    public Value subInt(Value v) {
        throw new IllegalArgumentException("subInt with a reference value");
    }

    @Override
    public Value toInt() {
        throw new IllegalStateException("a reference cannot be converted to an integer");
    }

    @Override
    public Value addReal(Value v) {
        throw new IllegalArgumentException("addReal with a reference value");
    }

    @Override
    public Value subReal(Value v) {
        throw new IllegalArgumentException("subReal with a reference value");
    }

    @Override
    public Value toReal() {
        throw new IllegalStateException("a reference cannot be converted to a real");
    }

    @Override
    public String lezConstraint() {
        throw new IllegalArgumentException("lez with a reference value");
    }

    @Override
    public String gezConstraint() {
        throw new IllegalArgumentException("gez with a reference value");
    }

    @Override
    public String ltzConstraint() {
        throw new IllegalArgumentException("ltz with a reference value");
    }

    @Override
    public String gtzConstraint() {
        throw new IllegalArgumentException("gtz with a reference value");
    }

    @Override
    public String leConstraint(Value v) {
        throw new IllegalArgumentException("le with a reference value");
    }

    @Override
    public String geConstraint(Value v) {
        throw new IllegalArgumentException("ge with a reference value");
    }

    @Override
    public String ltConstraint(Value v) {
        throw new IllegalArgumentException("lt with a reference value");
    }

    @Override
    public String gtConstraint(Value v) {
        throw new IllegalArgumentException("gt with a reference value");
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

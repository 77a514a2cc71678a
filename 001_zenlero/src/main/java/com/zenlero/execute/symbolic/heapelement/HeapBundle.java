/*
 * Stands for an android.os.Bundle instance on the symbolic heap, with a fixed type name and no
 * state beyond the fields map inherited from HeapObject.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntSymbolic;

public class HeapBundle extends HeapObject {

    public HeapBundle(final long type_idx) {
        super(type_idx, "Landroid.os.Bundle;");
    }

    public HeapBundle() {
        super("Landroid.os.Bundle;");
    }

    public HeapBundle(final HeapBundle element) {
        super(element);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapBundle && super.equals(o)) return true;
        else return false;
    }

    @Override
    public HeapBundle copy() {
        return new HeapBundle(this);
    }

    /**
     * The bundle's contents aren't tracked, so size() yields a fresh symbolic integer. It is
     * declared as an SMT-LIB Int constant and asserted non-negative before being set as the method
     * result.
     */
    public void simulated_size(final Apk apk, final Options options, final State sigma, final int[] params) {
        final Value v = new ValueIntSymbolic();
        sigma.addIntConstraint(String.format("(declare-fun %s () Int)", v.getSMTLIBValue()));
        sigma.addIntConstraint(String.format("(assert (>= %s 0))", v.getSMTLIBValue()));
        sigma.setMethodResult(v);
        options.getPrinter().printIfVerbose(" -- ok");
    }

}

/*
 * Stands for the android.util.Log class on the symbolic heap with a fixed type name, and simulates
 * its logging call.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;

public class HeapLog extends HeapObject {

    public HeapLog() {
        super("Landroid.util.Log;");
    }

    public HeapLog(final HeapLog element) {
        super(element);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapLog && super.equals(o)) return true;
        else return false;
    }

    @Override
    public HeapLog copy() {
        return new HeapLog(this);
    }

    @Override
    public String toString() {
        return String.format("Log_%s", super.toString());
    }

    /**
     * Static, like Log.i itself: the arguments in params are not read, nothing is recorded, and
     * the result is the concrete int 0.
     */
    public static void simulated_i(final Apk apk, final Options options, final State sigma, final int[] params) {
        sigma.setMethodResult(new ValueIntPrimitive(0));
        options.getPrinter().printIfVerbose(" -- ok");
    }

}

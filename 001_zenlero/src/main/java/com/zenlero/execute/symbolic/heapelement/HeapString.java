/*
 * Models a java.lang.String on the symbolic heap, holding either a concrete Java string or null
 * when the content is unknown. length() returns a concrete value for known content and a
 * non-negative symbolic integer otherwise. valueOf produces a string of unknown content.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.core.Apk;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueIntSymbolic;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;

public class HeapString extends HeapObject {

    /**
     * Null means the content is not known; equals treats two nulls as equal.
     */
    final private String embeddedString;

    public HeapString(final String string) {
        super("Ljava.lang.String;");
        this.embeddedString = string;
    }

    public HeapString() {
        super("Ljava.lang.String;");
        this.embeddedString = null;
    }

    public HeapString(final HeapString element) {
        super(element);
        this.embeddedString = element.embeddedString;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapString) {
            HeapString s = (HeapString) o;
            return (this.embeddedString == s.embeddedString || (this.embeddedString != null && this.embeddedString.equals(s.embeddedString))) && super.equals(o);
        } else return false;
    }

    @Override
    public HeapString copy() {
        return new HeapString(this);
    }

    @Override
    public String toString() {
        return String.format("string_%s-embeddedString=\"%s\"", super.toString(), this.embeddedString);
    }

    public void simulated_length(final Apk apk, final Options options, final State sigma, final int[] params) {
        Value v = null;
        // For unknown content the length becomes a new SMT-LIB Int constant constrained to be >=
        // 0; for "abc" the result would instead be the concrete 3.
        if (this.embeddedString == null) {
            v = new ValueIntSymbolic();
            sigma.addIntConstraint(String.format("(declare-fun %s () Int)", v.getSMTLIBValue()));
            sigma.addIntConstraint(String.format("(assert (>= %s 0))", v.getSMTLIBValue()));
        } else {
            v = new ValueIntPrimitive(this.embeddedString.length());
        }
        sigma.setMethodResult(v);
        options.getPrinter().printIfVerbose(" -- ok");
    }
    
    public static void simulated_valueOf(final Apk apk, final Options options, final State sigma, final int[] params) {
    	// The argument registers are not read, so the result is a new string of unknown content
    	// whatever value was converted.
    	final HeapElement s = new HeapString();
    	final Value v_s = new ValueReferencePrimitive(sigma.insertHeapElement(s), s);
    	sigma.setMethodResult(v_s);
    	options.getPrinter().printIfVerbose(" -- ok");
    }

}

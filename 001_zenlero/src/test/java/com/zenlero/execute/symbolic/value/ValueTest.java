package com.zenlero.execute.symbolic.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlero.execute.symbolic.heapelement.HeapString;

import org.junit.Test;

/**
 * Comparisons that IF and CMP ask of concrete values ("" holds, null does not), and the SMT-LIB
 * text of concrete reals.
 */
public class ValueTest {

	/**
	 * A raw value (a constant) keeps its side when the comparison is handed to the other operand.
	 */
	@Test
	public void rawComparisons() {
		ValueRaw three = new ValueRaw(3);
		ValueIntPrimitive five = new ValueIntPrimitive(5);
		assertEquals("", three.ltConstraint(five));
		assertNull(three.gtConstraint(five));
		assertNull(three.geConstraint(five));
		ValueRaw oneAndAHalf = new ValueRaw(Double.doubleToLongBits(1.5));
		ValueRealPrimitive two = new ValueRealPrimitive(2.0);
		assertEquals("", oneAndAHalf.ltRealConstraint(two));
		assertNull(oneAndAHalf.gtRealConstraint(two));
	}

	@Test
	public void realText() {
		assertEquals("10000000", new ValueRealPrimitive(1.0E7).getSMTLIBValue());
	}

	@Test
	public void nullReferenceComparisons() {
		ValueReferencePrimitive nil = new ValueReferencePrimitive();
		ValueReferencePrimitive string = new ValueReferencePrimitive(1, new HeapString());
		assertNull(nil.eqConstraint(string));
		assertEquals("", nil.neConstraint(string));
	}
}

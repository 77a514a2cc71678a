/*
 * Checks the text a CLPRule prints: an SMT-LIB constraint becomes a braced Prolog constraint after
 * the head, and a zero-arity head with no constraint prints as a bare fact.
 */
package com.zenlero.clp;

import static org.junit.Assert.assertEquals;

import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import org.junit.Test;

public class CLPRuleTest {

	@Test
	public void ruleText() {
		Atom head = new Atom(new PredSymbol("p", 1), new Value[] { new ValueCLP("IV0") });
		// a constraint and no body
		assertEquals("p(IV0) :- {OV0 = -1}.", new CLPRule(head, "(assert (= OV0 -1))").toString());
		// a zero-arity head
		assertEquals("done.", new CLPRule(new Atom(new PredSymbol("done", 0)), null).toString());
	}
}

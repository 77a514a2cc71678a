/*
 * Models a clause as a head atom, an optional SMT-LIB constraint and body atoms, and prints it as
 * the head, " :- ", the braced translated constraint and the body atoms joined by ", ", ending
 * with a period.
 */
package com.zenlero.clp;

import com.zenlero.clp.translate.Translator;

import java.util.LinkedList;
import java.util.List;

public class CLPRule {

	private final Atom head;

	private final String constraint;

	private final List<Atom> body;


	public CLPRule(Atom head, String constraint, Atom... body) {
		this.body = new LinkedList<Atom>();

		if (head == null) {
			throw new NullPointerException("creation of a CLP rule with a null head");
		}
		this.head = head;

		this.constraint = constraint;

		// Null body entries are dropped, so the body holds only non-null atoms.
		if (body != null) {
			for (Atom a : body) {
				if (a != null) {
					this.body.add(a);
				}
			}
		}

	}


	@Override
	public String toString() {
		String head_string = head.toString();
		String constraint_string = new Translator().translateConstraint(this.constraint);
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Atom a : this.body) {
			if (first) {
				sb.append(a.toString());
				first = false;
			} else {
				sb.append(", " + a.toString());
			}
		}
		String body_string = sb.toString();
		// The constraint string is empty only for a null constraint, since a translated one always
		// has braces; with no constraint and no body the rule prints as a fact such as "p(x)."
		String if_string = ((constraint_string.isEmpty() && body_string.isEmpty()) ? "" : " :- ");
		String sep = (constraint_string.isEmpty() || body_string.isEmpty() ? "" : ", ");
		return head_string + if_string + constraint_string + sep + body_string + ".";
	}

}

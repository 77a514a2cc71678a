package de.alvivan.informatik.ultimate.ltl2aut.ast;

/**
 * A body under a label: {@code label : body}.
 */
public class LabeledBlock extends AstNode {

	public LabeledBlock(final AstNode name, final AstNode body) {
		super("label");
		addOutgoing(name);
		addOutgoing(body);
	}
}

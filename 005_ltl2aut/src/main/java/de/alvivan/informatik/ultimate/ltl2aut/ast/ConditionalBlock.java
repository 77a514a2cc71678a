package de.alvivan.informatik.ultimate.ltl2aut.ast;

import java.util.List;

/**
 * The body {@code if :: ... fi;}; its children are the options.
 */
public class ConditionalBlock extends AstNode {

	public ConditionalBlock(final List<AstNode> options) {
		super("if");
		addAllOutgoing(options);
	}
}

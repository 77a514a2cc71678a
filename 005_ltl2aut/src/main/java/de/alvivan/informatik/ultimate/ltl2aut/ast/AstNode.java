package de.alvivan.informatik.ultimate.ltl2aut.ast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;

/**
 * A node of a never claim's or an atomic proposition's AST, with its children in order.
 */
public abstract class AstNode {

	private final String mLabel;
	protected final List<AstNode> mOutgoing = new ArrayList<>();

	/**
	 * @param label
	 *            what {@link #toString()} shows of the node itself
	 */
	protected AstNode(final String label) {
		mLabel = label;
	}

	public void addOutgoing(final AstNode node) {
		mOutgoing.add(node);
	}

	public void addAllOutgoing(final Collection<AstNode> nodes) {
		mOutgoing.addAll(nodes);
	}

	/**
	 * Returns the label, followed by the children in parentheses if there are any.
	 */
	@Override
	public String toString() {
		if (mOutgoing.isEmpty()) {
			return mLabel;
		}
		final StringJoiner sj = new StringJoiner(", ", mLabel + "(", ")");
		for (final AstNode node : mOutgoing) {
			sj.add(node.toString());
		}
		return sj.toString();
	}
}

/*
 * Turns each grammar reduction of the parser into tree building. The parser calls CUP$do_action
 * with a rule number and its symbol stack. The matching case reads that rule's right-hand symbols
 * at fixed offsets below the stack top, builds or extends an AstNode, and returns a new Symbol
 * spanning the leftmost to the rightmost symbol it consumed. Statement and option lists grow
 * right-recursively, so each reduction prepends to a list built by an earlier, inner reduction.
 * Rule 0 ends the parse and hands the finished claim tree up as the result.
 */
package de.alvivan.informatik.ultimate.ltl2aut;

import com.github.jhoenicke.javacup.runtime.Symbol;

import de.alvivan.informatik.ultimate.ltl2aut.ast.AstNode;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BinaryOperator;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BinaryType;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BoolLiteral;
import de.alvivan.informatik.ultimate.ltl2aut.ast.ConditionalBlock;
import de.alvivan.informatik.ultimate.ltl2aut.ast.GotoStatement;
import de.alvivan.informatik.ultimate.ltl2aut.ast.LabeledBlock;
import de.alvivan.informatik.ultimate.ltl2aut.ast.Name;
import de.alvivan.informatik.ultimate.ltl2aut.ast.NeverStatement;
import de.alvivan.informatik.ultimate.ltl2aut.ast.Not;
import de.alvivan.informatik.ultimate.ltl2aut.ast.OptionStatement;
import de.alvivan.informatik.ultimate.ltl2aut.ast.SkipStatement;

import java.util.ArrayList;

class CUP$Parser$action {
	/**
	 * Kept so actions can stop the parse and reach the parser's symbol factory.
	 */
	private final Parser parser;

	CUP$Parser$action(final Parser parser) {
		this.parser = parser;
	}

	/**
	 * Dispatches on the rule number; the result's second argument is the symbol id the parse
	 * tables expect for the rule's left-hand side, so a rule's number, id and stack offsets must
	 * change together.
	 */
	public final Symbol CUP$do_action(final int CUP$Parser$act_num,
			final ArrayList<Symbol> CUP$Parser$stack) throws Exception {
		// The last list element is the rightmost symbol of the rule being reduced, so offset k
		// reaches the symbol k places to its left.
		final int CUP$Parser$top = CUP$Parser$stack.size() - 1;
		switch (CUP$Parser$act_num) {
		case 0:
			{
				// The accepted tree sits just below the topmost symbol; the topmost one only
				// extends the result's span.
				final Symbol e = CUP$Parser$stack.get(
						CUP$Parser$top - 1);
				final AstNode claim = (AstNode) e.value;
				// Stops the parse loop; the value returned below becomes the parse result.
				this.parser.done_parsing();
				return this.parser.getSymbolFactory().newSymbol("$START",
						0, e,
						CUP$Parser$stack.get(CUP$Parser$top), claim);
			}

		case 1:
			{
				// Of the four right-hand symbols (top-3 through top), only the list second from
				// the end carries data.
				final Symbol l = CUP$Parser$stack.get(
						CUP$Parser$top - 1);
				final ArrayList stmtlist = (ArrayList) l.value;
				final NeverStatement claim = new NeverStatement();
				// The claim takes every parsed statement as a child, in source order.
				claim.addAllOutgoing(stmtlist);
				return this.parser.getSymbolFactory().newSymbol("claim",
						2,
						CUP$Parser$stack.get(CUP$Parser$top - 3),
						CUP$Parser$stack.get(CUP$Parser$top), claim);
			}

		case 2:
			{
				// Right recursion: the rest of the list is already built and sits on top, and the
				// new statement is just left of it.
				final Symbol sl = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final ArrayList stmtlist = (ArrayList) sl.value;
				final Symbol s = CUP$Parser$stack.get(CUP$Parser$top - 1);
				final AstNode stmt = (AstNode) s.value;
				// Prepending restores source order and reuses the inner list. For statements a b
				// c, c first gives [c], then b gives [b, c], then a gives [a, b, c].
				stmtlist.add(0, stmt);
				return this.parser.getSymbolFactory().newSymbol("stmtlist",
						9, s, sl, stmtlist);
			}

		case 3:
			{
				final Symbol s = CUP$Parser$stack.get(CUP$Parser$top - 0);
				final AstNode stmt = (AstNode) s.value;
				// Base case of the right recursion: the last statement starts a fresh one-element
				// list that outer reductions prepend to.
				final ArrayList stmtlist = new ArrayList();
				stmtlist.add(stmt);
				return this.parser.getSymbolFactory().newSymbol("stmtlist",
						9, s, s, stmtlist);
			}

		case 4:
			{
				final Symbol id = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final String idname = (String) id.value;
				// The identifier token carries a plain String, wrapped here so later rules can
				// treat it as an AstNode.
				final Name name = new Name(idname);
				return this.parser.getSymbolFactory().newSymbol("name",
						1, id, id, name);
			}

		case 5:
			{
				// Six right-hand symbols: the label name is leftmost at top-5 and the list is at
				// top-2; the remaining symbols only bound the span.
				final Symbol slist = CUP$Parser$stack.get(
						CUP$Parser$top - 2);
				final ArrayList stmtlist = (ArrayList) slist.value;
				final Symbol n = CUP$Parser$stack.get(CUP$Parser$top - 5);
				final AstNode name = (AstNode) n.value;
				// The parsed list is wrapped as one conditional block under the label.
				final ConditionalBlock cblock = new ConditionalBlock(stmtlist);
				final LabeledBlock lblock = new LabeledBlock(name, cblock);
				return this.parser.getSymbolFactory().newSymbol("lblock",
						3, n,
						CUP$Parser$stack.get(CUP$Parser$top), lblock);
			}

		case 6:
			{
				final Symbol n = CUP$Parser$stack.get(CUP$Parser$top - 2);
				final AstNode name = (AstNode) n.value;
				// Three-symbol form with no list: the label gets a SkipStatement body instead of a
				// conditional block.
				final LabeledBlock lblock = new LabeledBlock(name,
						new SkipStatement());
				return this.parser.getSymbolFactory().newSymbol("lblock",
						3, n,
						CUP$Parser$stack.get(CUP$Parser$top), lblock);
			}

		case 7:
			{
				final Symbol sl = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final ArrayList options = (ArrayList) sl.value;
				// Seven symbols from top-6 to top: the condition is at top-4, the jump target at
				// top-1 and the remaining options at top.
				final Symbol name = CUP$Parser$stack.get(CUP$Parser$top - 1);
				final AstNode nameget = (AstNode) name.value;
				final Symbol prop = CUP$Parser$stack.get(CUP$Parser$top - 4);
				final AstNode propget = (AstNode) prop.value;
				// Each option pairs its condition with a jump to the named label, prepended so
				// options keep source order.
				options.add(0, new OptionStatement(propget,
						new GotoStatement(nameget)));
				return this.parser.getSymbolFactory().newSymbol("options",
						8,
						CUP$Parser$stack.get(CUP$Parser$top - 6), sl,
						options);
			}

		case 8:
			{
				// Single, last option of six symbols: the condition is at top-3 and the target
				// name is rightmost, so it also ends the span.
				final Symbol name = CUP$Parser$stack.get(CUP$Parser$top - 0);
				final AstNode nameget = (AstNode) name.value;
				final Symbol prop = CUP$Parser$stack.get(CUP$Parser$top - 3);
				final AstNode propget = (AstNode) prop.value;
				final ArrayList options = new ArrayList();
				options.add(new OptionStatement(propget, new GotoStatement(nameget)));
				return this.parser.getSymbolFactory().newSymbol("options",
						8,
						CUP$Parser$stack.get(CUP$Parser$top - 5), name,
						options);
			}

		case 9:
			{
				// Both single-symbol forms pass the child's node through unchanged and only give
				// it the new left-hand symbol.
				final Symbol ap = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode apget = (AstNode) ap.value;
				return this.parser.getSymbolFactory().newSymbol("prop",
						4, ap, ap, apget);
			}

		case 10:
			{
				final Symbol bop = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode bopget = (AstNode) bop.value;
				return this.parser.getSymbolFactory().newSymbol("prop",
						4, bop, bop, bopget);
			}

		case 11:
			{
				final Symbol prop = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode propget = (AstNode) prop.value;
				// The operand is rightmost and the operator symbol at top-1 only starts the span.
				final Not not = new Not(propget);
				return this.parser.getSymbolFactory().newSymbol("prop",
						4,
						CUP$Parser$stack.get(CUP$Parser$top - 1), prop, not);
			}

		case 12:
			{
				// The middle of three symbols carries the value; the outer two only widen the
				// span.
				final Symbol prop = CUP$Parser$stack.get(
						CUP$Parser$top - 1);
				final AstNode propget = (AstNode) prop.value;
				return this.parser.getSymbolFactory().newSymbol("prop",
						4,
						CUP$Parser$stack.get(CUP$Parser$top - 2),
						CUP$Parser$stack.get(CUP$Parser$top), propget);
			}

		case 13:
			{
				final Symbol ap = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode apget = (AstNode) ap.value;
				return this.parser.getSymbolFactory().newSymbol("prop",
						4, ap, ap, apget);
			}

		case 14:
			{
				// Appends the right operand as an extra child of the left node itself and returns
				// that same node, so no new operator node is made here.
				final Symbol rbop = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode rbopget = (AstNode) rbop.value;
				final Symbol bop = CUP$Parser$stack.get(CUP$Parser$top - 2);
				final AstNode bopget = (AstNode) bop.value;
				bopget.addOutgoing(rbopget);
				return this.parser.getSymbolFactory().newSymbol("and",
						6, bop, rbop, bopget);
			}

		case 15:
			{
				final Symbol and = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode andget = (AstNode) and.value;
				final Symbol and2 = CUP$Parser$stack.get(CUP$Parser$top - 2);
				final AstNode and2get = (AstNode) and2.value;
				// Here a fresh two-child operator is built, left operand first, so operand order
				// follows the source.
				final BinaryOperator bop = new BinaryOperator(BinaryType.and);
				bop.addOutgoing(and2get);
				bop.addOutgoing(andget);
				return this.parser.getSymbolFactory().newSymbol("and",
						6, and2, and, bop);
			}

		case 16:
			{
				// Same append-to-left-node step as the and-rule above, for the or symbol.
				final Symbol rbop = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode rbopget = (AstNode) rbop.value;
				final Symbol bop = CUP$Parser$stack.get(CUP$Parser$top - 2);
				final AstNode bopget = (AstNode) bop.value;
				bopget.addOutgoing(rbopget);
				return this.parser.getSymbolFactory().newSymbol("or",
						7, bop, rbop, bopget);
			}

		case 17:
			{
				final Symbol or = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode orget = (AstNode) or.value;
				final Symbol or2 = CUP$Parser$stack.get(CUP$Parser$top - 2);
				final AstNode or2get = (AstNode) or2.value;
				// Builds a two-child or node with the left operand first.
				final BinaryOperator bop = new BinaryOperator(BinaryType.or);
				bop.addOutgoing(or2get);
				bop.addOutgoing(orget);
				return this.parser.getSymbolFactory().newSymbol("or",
						7, or2, or, bop);
			}

		case 18:
			{
				final Symbol name = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				final AstNode nameget = (AstNode) name.value;
				// A name is taken as the proposition node unchanged.
				return this.parser.getSymbolFactory().newSymbol("ap",
						5, name, name, nameget);
			}

		case 19:
			{
				// The single token yields a constant true node; the token only supplies the span.
				final BoolLiteral literal = new BoolLiteral(true);
				final Symbol token = CUP$Parser$stack.get(
						CUP$Parser$top - 0);
				return this.parser.getSymbolFactory().newSymbol("ap",
						5, token, token, literal);
			}

		// Reached only for a rule number with no case here, which means the parse tables and this
		// switch disagree.
		default:
			throw new InternalError(
					"Invalid action number found in internal parse table");

		}
	}
}

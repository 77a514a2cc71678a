/*
 * Builds expression trees for atomic propositions while ParserAP reduces grammar rules. Each case
 * takes the right-hand symbols at fixed offsets from the stack top, wraps or combines their values
 * into AstNodes, and returns a Symbol spanning the consumed symbols. Comparisons and arithmetic
 * both take their left operand two places below the right one, so each builds a node from the
 * top-2 and top values. Rule 0 stops the parse and returns the finished assignment node as the
 * result.
 */
package de.alvivan.informatik.ultimate.ltl2aut;

import com.github.jhoenicke.javacup.runtime.Symbol;

import de.alvivan.informatik.ultimate.ltl2aut.ast.AstNode;
import de.alvivan.informatik.ultimate.ltl2aut.ast.AtomicProposition;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BinaryOperator;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BinaryType;
import de.alvivan.informatik.ultimate.ltl2aut.ast.BoolLiteral;
import de.alvivan.informatik.ultimate.ltl2aut.ast.ComperativeOperator;
import de.alvivan.informatik.ultimate.ltl2aut.ast.ComperativeType;
import de.alvivan.informatik.ultimate.ltl2aut.ast.IntLiteral;
import de.alvivan.informatik.ultimate.ltl2aut.ast.Name;

import java.util.ArrayList;

class CUP$ParserAP$action {
	/**
	 * Used to end the parse and to create result symbols through the parser's factory.
	 */
	private final ParserAP parser;

	CUP$ParserAP$action(final ParserAP parser) {
		this.parser = parser;
	}

	/**
	 * The second argument of each newSymbol call is the symbol id the tables expect for the rule's
	 * left-hand side, so it must stay in step with the rule number and offsets.
	 */
	public final Symbol CUP$do_action(final int CUP$ParserAP$act_num,
			final ArrayList<Symbol> CUP$ParserAP$stack) throws Exception {
		final int CUP$ParserAP$top = CUP$ParserAP$stack.size() - 1;
		switch (CUP$ParserAP$act_num) {
		case 0:
			{
				// The assignment is just below the topmost symbol, which only closes the span.
				final Symbol e = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 1);
				final AstNode assign = (AstNode) e.value;
				this.parser.done_parsing();
				return this.parser.getSymbolFactory().newSymbol("$START",
						0, e,
						CUP$ParserAP$stack.get(CUP$ParserAP$top),
						assign);
			}

		case 1:
			{
				final Symbol ap = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode apget = (AstNode) ap.value;
				final Symbol name = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				// The left side stays a raw String from the token, not a Name node, and is paired
				// with the proposition on the right.
				final String nameget = (String) name.value;
				final AtomicProposition assign = new AtomicProposition(nameget,
						apget);
				return this.parser.getSymbolFactory().newSymbol("assign",
						2, name, ap, assign);
			}

		case 2:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				// Three-symbol comparison: left operand at top-2, operator token at top-1, right
				// operand on top.
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				// Operands go in source order, left then right.
				final ComperativeOperator ap = new ComperativeOperator(
						ComperativeType.equals, helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("ap",
						1, helpExpr, expr, ap);
			}

		case 3:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				final ComperativeOperator ap = new ComperativeOperator(
						ComperativeType.greater, helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("ap",
						1, helpExpr, expr, ap);
			}

		case 4:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				final ComperativeOperator ap = new ComperativeOperator(
						ComperativeType.geq, helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("ap",
						1, helpExpr, expr, ap);
			}

		case 5:
			{
				// Keyword-style constant: the token only gives the span; its node is a fixed true
				// literal.
				final BoolLiteral literal = new BoolLiteral(true);
				final Symbol token = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				return this.parser.getSymbolFactory().newSymbol("ap",
						1, token, token, literal);
			}

		case 6:
			{
				// Same as the rule above, with a false literal.
				final BoolLiteral literal = new BoolLiteral(false);
				final Symbol token = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				return this.parser.getSymbolFactory().newSymbol("ap",
						1, token, token, literal);
			}

		case 7:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				// Arithmetic rules share one layout, left at top-2 and right on top, and differ
				// only in the operator type passed in.
				final BinaryOperator bop = new BinaryOperator(BinaryType.plus,
						helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, helpExpr, expr, bop);
			}

		case 8:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				final BinaryOperator bop = new BinaryOperator(BinaryType.minus,
						helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, helpExpr, expr, bop);
			}

		case 9:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				final BinaryOperator bop = new BinaryOperator(BinaryType.times,
						helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, helpExpr, expr, bop);
			}

		case 10:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				final Symbol helpExpr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 2);
				final AstNode helpExprget = (AstNode) helpExpr.value;
				final BinaryOperator bop = new BinaryOperator(BinaryType.divide,
						helpExprget, exprget);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, helpExpr, expr, bop);
			}

		case 11:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				// Negation works only on a literal operand: it is cast to IntLiteral, so any other
				// operand type throws a ClassCastException here. For -5, the operand IntLiteral 5
				// becomes a new IntLiteral of -5.
				final IntLiteral literal = new IntLiteral(
						((IntLiteral) exprget).getValue() * -1);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4,
						CUP$ParserAP$stack.get(CUP$ParserAP$top - 1),
						expr, literal);
			}

		case 12:
			{
				// The middle of three symbols holds the value; the outer two only widen the span.
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 1);
				final AstNode exprget = (AstNode) expr.value;
				return this.parser.getSymbolFactory().newSymbol("expr",
						4,
						CUP$ParserAP$stack.get(CUP$ParserAP$top - 2),
						CUP$ParserAP$stack.get(CUP$ParserAP$top),
						exprget);
			}

		case 13:
			{
				final Symbol expr = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final AstNode exprget = (AstNode) expr.value;
				// An expression that is a single child is passed up unchanged.
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, expr, expr, exprget);
			}

		case 14:
			{
				final Symbol latom = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				// The number token's value arrives as an Integer, boxed into an IntLiteral node.
				final Integer latomget = (Integer) latom.value;
				final IntLiteral literal = new IntLiteral(latomget);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, latom, latom, literal);
			}

		case 15:
			{
				final BoolLiteral literal = new BoolLiteral(true);
				final Symbol token = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, token, token, literal);
			}

		case 16:
			{
				final BoolLiteral literal = new BoolLiteral(false);
				final Symbol token = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				return this.parser.getSymbolFactory().newSymbol("expr",
						4, token, token, literal);
			}

		case 17:
			{
				final Symbol id = CUP$ParserAP$stack.get(
						CUP$ParserAP$top - 0);
				final String idname = (String) id.value;
				// The identifier's String is wrapped in a Name node for use inside expressions.
				final Name name = new Name(idname);
				return this.parser.getSymbolFactory().newSymbol("name",
						3, id, id, name);
			}

		default:
			// Only hit when the rule number has no case, meaning the tables and this switch are
			// out of step.
			throw new InternalError(
					"Invalid action number found in internal parse table");

		}
	}
}

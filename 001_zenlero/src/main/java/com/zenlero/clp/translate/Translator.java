/*
 * Translates SMT-LIB text into infix constraint syntax with a recursive-descent parser driven by
 * one lookahead token from Lexan. Each public entry point resets the shared lexer, lookahead and
 * output buffer, parses from its own start rule, and requires the input to end with DONE. Grammar
 * methods consume tokens through match and append text to infix as they go, so output order
 * follows parse order. Because that state lives in fields, an instance translates one string at a
 * time.
 */
package com.zenlero.clp.translate;

public class Translator {

	private Lexan lexan;
	private Token lookahead;
	private StringBuilder infix;

	public Translator() {
		// nothing to do
	}

	/**
	 * Declarations are skipped and asserts are joined with ", ", e.g. "(declare-fun x ()
	 * Int)(assert (<= x 3))" becomes "{x =< 3}"; a null input yields an empty string.
	 */
	public String translateConstraint(String constraint) {
		if (constraint == null) {
			return "";
		}
		lexan = new Lexan(constraint);
		this.infix = new StringBuilder();
		lookahead = lexan.nextToken();
		L();
		match(Token.DONE);

		return new StringBuilder("{").append(infix.toString()).append("}").toString();
	}

	public String translateTerm(String term) {
		if (term == null) {
			return "";
		}
		lexan = new Lexan(term);
		this.infix = new StringBuilder();
		lookahead = lexan.nextToken();
		T();
		match(Token.DONE);

		return infix.toString();
	}

	/**
	 * Consumes the lookahead only when it has the expected code; otherwise it throws
	 * IllegalStateException showing the expected code as a number.
	 */
	private void match(int tokenCode) {
		if (lookahead.code == tokenCode) {
			lookahead = lexan.nextToken();
		} else {
			throw new IllegalStateException(String.format("syntax error, %d expected, %s read instead", tokenCode, lookahead));
		}
	}

	private void L() {
		if (lookahead.code == '(') {
			E();
			L();
		}
	}

	private void E() {
		match('(');
		if (lookahead.code == Token.DECLARE_FUN) {
			// skip declaration
			match(Token.DECLARE_FUN);
			match(Token.ID);
			match('(');
			match(')');
			match(Token.TYPE);
			match(')');
		} else if (lookahead.code == Token.ASSERT) {
			match(Token.ASSERT);
			// is there an assert translated before this one?
			if (this.infix.length() > 0) {
				this.infix.append(", ");
			}
			C();
			match(')');
		} else {
			throw new IllegalStateException("syntax error: lexeme = " + lookahead.lexeme);
		}
	}

	private void C() {
		match('(');
		if (lookahead.code == Token.NOT) {
			match(Token.NOT);
			match('(');
			match('=');
			T();
			// A negated equality (not (= a b)) becomes "a <> b".
			infix.append(" <> ");
			T();
			match(')');
			match(')');
		} else if (lookahead.code == Token.BINCMP || lookahead.code == '=') {
			String lexeme = lookahead.lexeme;
			match(lookahead.code);
			T();
			// Rewrites <= as =<, while >=, <, > and = pass through unchanged.
			if ("<=".equals(lexeme)) {
				lexeme = "=<";
			}
			infix.append(new StringBuilder(" ").append(lexeme).append(" ").toString());
			T();
			match(')');
		}
		// else empty constraint
	}

	private void T() {
		if (lookahead.code == Token.NUM) {
			String lexeme = lookahead.lexeme;
			match(Token.NUM);
			infix.append(lexeme);
		} else if (lookahead.code == Token.ID) {
			String lexeme = lookahead.lexeme;
			match(Token.ID);
			infix.append(lexeme);
		} else if (lookahead.code == Token.NIL) {
			match(Token.NIL);
			infix.append("[]");
		} else {
			match('(');
			TT();
			match(')');
		}
	}

	private void TT() {
		if (lookahead.code == Token.BINOP) {
			String lexeme = lookahead.lexeme;
			match(Token.BINOP);
			infix.append("(");
			T();
			infix.append(new StringBuilder(" ").append(lexeme).append(" ").toString());
			T();
			infix.append(")");
		} else if (lookahead.code == Token.MINUS) {
			match(Token.MINUS);
			// "(- 5)" gives "-5" when the term closes right after the number, and "(- 5 x)" gives
			// "(5 - x)"; a non-number first operand gives a binary "(a - b)".
			if (lookahead.code == Token.NUM) {
				String lexeme = lookahead.lexeme;
				match(Token.NUM);
				if (lookahead.code == ')') {
					infix.append(new StringBuilder("-").append(lexeme).toString());
				} else {
					infix.append("(");
					infix.append(lexeme);
					infix.append(" - ");
					T();
					infix.append(")");
				}
			} else {
				infix.append("(");
				T();
				infix.append(" - ");
				T();
				infix.append(")");
			}
		} else if (lookahead.code == Token.ID) {
			String lexeme = lookahead.lexeme;
			match(Token.ID);
			// A zero-arity atom, "(p )", is the bare name p.
			if (lookahead.code == ')') {
				infix.append(lexeme);
				return;
			}
			infix.append(new StringBuilder(lexeme).append("(").toString());
			T();
			// Further arguments continue while the lookahead can start a term, so "(f x 1 y)"
			// becomes "f(x,1,y)".
			while (lookahead.code == Token.NUM ||
					lookahead.code == Token.ID ||
					lookahead.code == Token.NIL ||
					lookahead.code == '(') {
				infix.append(',');
				T();
			}
			infix.append(')');
		} else if (lookahead.code == Token.CONS) {
			infix.append("[");
			Li();
			infix.append("]");
		} else {
			Ar();
		}
	}

	/**
	 * "(cons 1 (cons 2 nil))" gives "[1,2]" and "(cons 1 t)" gives "[1|t]"; the nested case
	 * expects cons right after the '('.
	 */
	private void Li() {
		match(Token.CONS);
		T();
		if (lookahead.code == Token.NIL) {
			match(Token.NIL);
		} else if (lookahead.code == '(') {
			match('(');
			infix.append(",");
			Li();
			match(')');
		} else {
			String lexeme = lookahead.lexeme;
			match(Token.ID);
			infix.append(new StringBuilder("|").append(lexeme).toString());
		}
	}

	/**
	 * Renders select as a[i] and store as a{i<-v}; the array may be a parenthesized select or
	 * store, and any token other than select enters the store branch, where match throws unless it
	 * is store.
	 */
	private void Ar() {
		if (lookahead.code == Token.SELECT) {
			match(Token.SELECT);
			if (lookahead.code == Token.ID) {
				String lexeme = lookahead.lexeme;
				match(Token.ID);
				infix.append(lexeme);
			} else {
				match('(');
				Ar();
				match(')');
			}
			infix.append('[');
			T();
			infix.append(']');
		} else {
			match(Token.STORE);
			if (lookahead.code == Token.ID) {
				String lexeme = lookahead.lexeme;
				match(Token.ID);
				infix.append(lexeme);
			} else {
				match('(');
				Ar();
				match(')');
			}
			infix.append('{');
			T();
			infix.append("<-");
			T();
			infix.append('}');
		}
	}

}

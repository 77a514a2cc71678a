/*
 * Splits an SMT-LIB style string into tokens, one per nextToken call, by trying a chain of small
 * automata on the current character. When a character does not fit, fail() moves to the next
 * automaton, which re-examines the same character held in c. The order is whitespace, identifiers
 * and keywords, numbers, comparisons, + * / operators, minus, then parentheses and '='. The index
 * persists across calls; the start state, current state and lexeme are reset per token.
 */
package com.zenlero.clp.translate;

public class Lexan {

	private final String constraint;

	private final int len;

	private int index;

	/**
	 * Start state of the automaton now being tried for the current token.
	 */
	private int start;


	public Lexan(String constraint) {
		this.constraint = constraint;
		len = this.constraint.length();
	}


	/**
	 * Moves to the next automaton's start state; past the last one (12) nothing accepts the
	 * character and an IllegalStateException is thrown.
	 */
	private int fail() {
		if (start == 0) {
			start = 1;
		} else if (start == 1) {
			start = 4;
		} else if (start == 4) {
			start = 8;
		} else if (start == 8) {
			start = 10;
		} else if (start == 10) {
			start = 11;
		} else if (start == 11) {
			start = 12;
		} else {
			throw new IllegalStateException("compiler error, no next lexan automaton");
		}
		return start;
	}


	public Token nextToken() {
		Token result = null;

		start = 0;
		int state = 0;
		StringBuilder lexeme = new StringBuilder();
		char c = 0;

		while (result == null) {
			if (state == 0) {
				if (len <= index) {
					result = new Token(Token.DONE, null);
					continue;
				}
				c = constraint.charAt(index++);
				if ((c == ' ') || (c == '\t') || (c == '\n')) {
					state = 0;
				} else {
					state = fail();
				}
			} else if (state == 1) {
				if ((c == '_') || Character.isLetter(c)) {
					lexeme.append(c);
					state = 2;
				} else {
					state = fail();
				}
			} else if (state == 2) {
				c = constraint.charAt(index++);
				if ((c == '_') || (c == '-') || Character.isLetter(c) || Character.isDigit(c)) {
					lexeme.append(c);
					state = 2;
				} else {
					state = 3;
				}
			} else if (state == 3) {
				// State 2 read one character past the identifier, so it is pushed back to be the
				// first character of the next token.
				index--;
				int token = Token.ID;
				String lex = lexeme.toString();
				// Identifiers may contain '-', which is why "declare-fun" lexes as one word before
				// matching as a keyword; both Int and Real map to TYPE.
				if ("declare-fun".equals(lex)) {
					token = Token.DECLARE_FUN;
				} else if ("assert".equals(lex)) {
					token = Token.ASSERT;
				} else if ("not".equals(lex)) {
					token = Token.NOT;
				} else if ("Int".equals(lex)) {
					token = Token.TYPE;
				} else if ("Real".equals(lex)) {
					token = Token.TYPE;
				} else if ("cons".equals(lex)) {
					token = Token.CONS;
				} else if ("nil".equals(lex)) {
					token = Token.NIL;
				} else if ("store".equals(lex)) {
					token = Token.STORE;
				} else if ("select".equals(lex)) {
					token = Token.SELECT;
				}
				result = new Token(token, lex);
			} else if (state == 4) {
				if (Character.isDigit(c)) {
					lexeme.append(c);
					state = 5;
				} else if (c == '-' && index < len && Character.isDigit(constraint.charAt(index))) {
					lexeme.append(c);
					state = 5;
				} else {
					state = fail();
				}
			} else if (state == 5) {
				c = constraint.charAt(index++);
				if (Character.isDigit(c)) {
					lexeme.append(c);
					state = 5;
				} else if (c == '.') {
					lexeme.append('.');
					state = 6;
				} else {
					state = 7;
				}
			} else if (state == 6) {
				c = constraint.charAt(index++);
				if (Character.isDigit(c)) {
					lexeme.append(c);
					state = 6;
				} else {
					state = 7;
				}
			} else if (state == 7) {
				index--;
				result = new Token(Token.NUM, lexeme.toString());
			} else if (state == 8) {
				if (c == '<' || c == '>') {
					lexeme.append(c);
					state = 9;
				} else {
					state = fail();
				}
			} else if (state == 9) {
				// Reads one more character to form "<=" or ">="; otherwise it is pushed back and
				// the token is "<" or ">".
				c = constraint.charAt(index++);
				if (c == '=') {
					lexeme.append(c);
				} else {
					index--;
				}
				result = new Token(Token.BINCMP, lexeme.toString());
			} else if (state == 10) {
				if (c == '+' || c == '*' || c == '/') {
					lexeme.append(c);
					// State -1 is never run: result is already set, so the loop ends.
					state = -1;
					result = new Token(Token.BINOP, lexeme.toString());
				} else {
					state = fail();
				}
			} else if (state == 11) {
				if (c == '-') {
					lexeme.append(c);
					state = -1;
					result = new Token(Token.MINUS, lexeme.toString());
				} else {
					state = fail();
				}
			} else if (state == 12) {
				if (c == '(' || c == ')' || c == '=') {
					// These punctuation tokens use the character itself as the token code, e.g.
					// '(' has code 40.
					result = new Token(c, String.format("%s", c));
				} else {
					state = fail();
				}
			} else {
				throw new IllegalStateException("compiler error, unknown lexan state " + state);
			}
		}

		return result;
	}

}

/*
 * Represents a token as an integer code plus its lexeme text, with named codes 0 to 13 for token
 * kinds; single-character tokens such as '(', ')' and '=' use the character value as their code,
 * which lies outside 0 to 13, so the two kinds never collide.
 */
package com.zenlero.clp.translate;

public class Token {

	public static final int DONE = 0;

	public static final int DECLARE_FUN = 1;

	public static final int ASSERT = 2;

	public static final int NOT = 3;

	public static final int NUM = 4;

	public static final int ID = 5;

	public static final int TYPE = 6;

	public static final int BINCMP = 7;

	public static final int BINOP = 8;

	public static final int MINUS = 9;

	public static final int CONS = 10;

	public static final int NIL = 11;

	public static final int STORE = 12;

	public static final int SELECT = 13;


	public final int code;

	public final String lexeme;


	public Token(int code, String lexeme) {
		this.code = code;
		this.lexeme = lexeme;
	}


	@Override
	public String toString() {
		switch (code) {
		case DONE:
			return "done";
		case DECLARE_FUN:
			return "declare-fun";
		case ASSERT:
			return "assert";
		case NOT:
			return "not";
		case NUM:
			return "num";
		case ID:
			return "id";
		case TYPE:
			return "type";
		case BINCMP:
			return "bincmp";
		case BINOP:
			return "binop";
		case MINUS:
			return "-";
		case CONS:
			return "cons";
		case NIL:
			return "nil";
		case STORE:
			return "store";
		case SELECT:
			return "select";
		default:
			// Any other code is printed as the character it stands for, e.g. '('.
			return (String.format("'%c'", code));
		}
	}

}

/*
 * Fixes the integer token ids shared by APLexer and the parser; error 0 and EOF 1 are the ids
 * Lexer emits directly, so they must keep these values.
 */
package de.alvivan.informatik.ultimate.ltl2aut;

/**
 * Token ids of {@link ParserAP}.
 */
public class APSymbols {
	public static final int error = 0;
	public static final int EOF = 1;
	public static final int ASSIGN = 2;
	public static final int EQ = 3;
	public static final int GT = 4;
	public static final int GEQ = 5;
	public static final int PLUS = 6;
	public static final int MINUS = 7;
	public static final int TIMES = 8;
	public static final int DIVIDE = 9;
	public static final int LPAR = 10;
	public static final int RPAR = 11;
	public static final int TRUE = 12;
	public static final int FALSE = 13;
	public static final int NUMBER = 14;
	public static final int ID = 15;
	/**
	 * APLexer never emits UMINUS, since none of its operator strings maps to it.
	 */
	public static final int UMINUS = 16;
}

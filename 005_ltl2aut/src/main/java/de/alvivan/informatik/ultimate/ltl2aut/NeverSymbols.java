/*
 * Fixes the token ids NeverLexer emits for never claims; Lexer hard-codes error as 0 and EOF as 1,
 * and ParseTable.getAction swaps exactly those two.
 */
package de.alvivan.informatik.ultimate.ltl2aut;

/**
 * Token ids of {@link Parser}.
 */
public class NeverSymbols {
	public static final int error = 0;
	public static final int EOF = 1;
	public static final int NEVER = 2;
	public static final int LBRACE = 3;
	public static final int RBRACE = 4;
	public static final int COLON = 5;
	public static final int SEMI = 6;
	public static final int IF = 7;
	public static final int FI = 8;
	public static final int SKIP = 9;
	public static final int ARROW = 10;
	public static final int GOTO = 11;
	public static final int LPAR = 12;
	public static final int RPAR = 13;
	public static final int NOT = 14;
	public static final int AND = 15;
	public static final int OR = 16;
	/**
	 * TRUE covers both the keyword true and the numeral 1, as NeverLexer maps them.
	 */
	public static final int TRUE = 17;
	public static final int ID = 18;
}

package de.alvivan.informatik.ultimate.astbuilder;

/**
 * A class listing symbols.
 */
@SuppressWarnings("nls")
public class sym {

	/**
	 * Error token.
	 */
	public static final int error = 0;

	/**
	 * End Of File (EOF) token.
	 */
	public static final int EOF = 1;

	/**
	 * Identifier token.
	 */
	public static final int IDENT = 2;

	/**
	 * Doc comment token.
	 */
	public static final int DOCCOMMENT = 3;

	/**
	 * "import" keyword.
	 */
	public static final int IMPORT = 4;

	/**
	 * "package" keyword.
	 */
	public static final int PACKAGE = 5;

	/**
	 * dot (.).
	 */
	public static final int DOT = 6;

	/**
	 * Definition symbol.
	 */
	public static final int DDEF = 7;

	/**
	 * colon (:).
	 */
	public static final int COLON = 8;

	/**
	 * bar (|).
	 */
	public static final int BAR = 9;

	/**
	 * star (*).
	 */
	public static final int STAR = 10;

	/**
	 * Semicolon (;).
	 */
	public static final int SEMI = 11;

	/**
	 * comma (,).
	 */
	public static final int COMMA = 12;

	/**
	 * left brace ({).
	 */
	public static final int LBRACE = 13;

	/**
	 * right brace (}).
	 */
	public static final int RBRACE = 14;

	/**
	 * left bracket ([).
	 */
	public static final int LBRACKET = 15;

	/**
	 * right bracket (]).
	 */
	public static final int RBRACKET = 16;

	/**
	 * left parenthesis as part of grammar (.
	 */
	public static final int LPAREN = 17;

	/**
	 * right parenthesis as part of grammar ().
	 */
	public static final int RPAREN = 18;

	/**
	 * left angle (<).
	 */
	public static final int LANGLE = 19;

	/**
	 * right angle (>).
	 */
	public static final int RANGLE = 20;

	/**
	 * "writable" keyword.
	 */
	public static final int WRITEABLE = 21;

	/**
	 * "optional" keyword.
	 */
	public static final int OPTIONAL = 22;
}

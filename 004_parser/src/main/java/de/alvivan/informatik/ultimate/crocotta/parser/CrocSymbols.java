/*
 * Integer token kinds held in Symbol.sym; the parse table's terminal numbers refer to these
 * values, so renumbering a constant breaks parsing.
 */
package de.alvivan.informatik.ultimate.crocotta.parser;

public class CrocSymbols {
    public final static int error = 0;
    /**
     * CrocParser.report_error compares against this value to label errors at end of input.
     */
    public final static int EOF = 1;
    public final static int PAIR = 2;
    public final static int CONCAT = 3;
    public final static int UNION = 4;
    public final static int ISECT = 5;
    public final static int CONSTRAINTS = 6;
    public final static int EQUALS = 7;
    public final static int INCLUSION = 8;
    public static final int NUMERAL = 9;
    public final static int LPAR = 10;
    public final static int RPAR = 11;
    public final static int LBRAK = 12;
    public final static int RBRAK = 13;
    public final static int QUOTE = 14;
    public final static int ID = 15;
}

/*
 * Parses a token stream from a CrocLexer into an array of Query objects using the javacup LR
 * runtime. The inherited LRParser drives shift and reduce steps from the static parseTable and
 * pulls tokens through scan(). On each reduction it calls do_action, which forwards to the nested
 * Action object created in init_actions. Action.performAction reads the right-hand-side values off
 * the end of the symbol stack and builds AST nodes: events, numerals, finite/infinite pairs,
 * concatenations, unions and intersections, then fixpoint or inclusion queries collected into one
 * list. Errors pass through report_error, which prefixes the file name and location and logs
 * through the ILogger given to the service-provider constructors.
 */
package de.alvivan.informatik.ultimate.crocotta.parser;

import com.github.jhoenicke.javacup.runtime.LRParser;
import com.github.jhoenicke.javacup.runtime.ParseTable;
import com.github.jhoenicke.javacup.runtime.Scanner;
import com.github.jhoenicke.javacup.runtime.Symbol;
import com.github.jhoenicke.javacup.runtime.SymbolFactory;

import de.alvivan.informatik.ultimate.core.model.services.ILogger;
import de.alvivan.informatik.ultimate.core.model.services.IUltimateServiceProvider;
import de.alvivan.informatik.ultimate.crocotta.ast.Concatenation;
import de.alvivan.informatik.ultimate.crocotta.ast.Event;
import de.alvivan.informatik.ultimate.crocotta.ast.FinInfExpression;
import de.alvivan.informatik.ultimate.crocotta.ast.FixpointQuery;
import de.alvivan.informatik.ultimate.crocotta.ast.InclusionQuery;
import de.alvivan.informatik.ultimate.crocotta.ast.Intersection;
import de.alvivan.informatik.ultimate.crocotta.ast.LanguageExpression;
import de.alvivan.informatik.ultimate.crocotta.ast.Numeral;
import de.alvivan.informatik.ultimate.crocotta.ast.Query;
import de.alvivan.informatik.ultimate.crocotta.ast.Union;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

public class CrocParser extends LRParser {

    public CrocParser() {
        super();
    }

    public CrocParser(Scanner s) {
        super(s);
    }

    /**
     * Every nonterminal symbol built in Action comes from the factory stored here, fetched through
     * getSymbolFactory().
     */
    public CrocParser(Scanner s, SymbolFactory sf) {
        super(s, sf);
    }
    
    /** Simple reference to the action code object. */
    protected CrocParser.Action actionObj;

    /**
     * Encoded tables read by the LR runtime; being static, they are shared by every parser
     * instance. The reduce numbers they contain must match the cases of Action.performAction, and
     * the nonterminal indices passed to newSymbol must match them too.
     */
    static ParseTable parseTable = new ParseTable(new String[]{
    "\000\022\000\002\002\004\000\002\006\004\000\002\007" +
    "\007\000\002\007\007\000\002\004\003\000\002\004\003" +
    "\000\002\004\005\000\002\004\005\000\002\004\005\000" +
    "\002\004\005\000\002\005\005\000\002\003\003\000\002" +
    "\003\003\000\002\003\005\000\002\011\002\000\002\010" +
    "\003\000\002\010\004\000\002\011\003",
    "\000\047\000\004\010\005\001\002\000\004\002\051\001" +
    "\002\000\006\002\ufff3\016\007\001\002\000\004\002\000" +
    "\001\002\000\022\004\017\005\021\006\015\007\013\013" +
    "\022\014\020\020\024\021\023\001\002\000\006\002\ufff2" +
    "\016\ufff2\001\002\000\006\002\ufff0\016\007\001\002\000" +
    "\006\002\ufff1\016\ufff1\001\002\000\022\004\017\005\021" +
    "\006\015\007\013\013\022\014\020\020\024\021\023\001" +
    "\002\000\004\012\044\001\002\000\022\004\017\005\021" +
    "\006\015\007\013\013\022\014\020\020\024\021\023\001" +
    "\002\000\030\004\ufffd\005\ufffd\006\ufffd\007\ufffd\012\ufffd" +
    "\013\ufffd\014\ufffd\015\ufffd\017\ufffd\020\ufffd\021\ufffd\001" +
    "\002\000\004\021\040\001\002\000\022\004\017\005\021" +
    "\006\015\007\013\013\022\014\020\020\024\021\023\001" +
    "\002\000\022\004\017\005\021\006\015\007\013\013\022" +
    "\014\020\020\024\021\023\001\002\000\030\004\ufff6\005" +
    "\ufff6\006\ufff6\007\ufff6\012\ufff6\013\ufff6\014\ufff6\015\ufff6" +
    "\017\ufff6\020\ufff6\021\ufff6\001\002\000\030\004\ufff5\005" +
    "\ufff5\006\ufff5\007\ufff5\012\ufff5\013\ufff5\014\ufff5\015\ufff5" +
    "\017\ufff5\020\ufff5\021\ufff5\001\002\000\004\021\032\001" +
    "\002\000\006\011\026\012\ufffc\001\002\000\022\004\017" +
    "\005\021\006\015\007\013\013\022\014\020\020\024\021" +
    "\023\001\002\000\004\017\031\001\002\000\030\004\ufffc" +
    "\005\ufffc\006\ufffc\007\ufffc\012\ufffc\013\ufffc\014\ufffc\015" +
    "\ufffc\017\ufffc\020\ufffc\021\ufffc\001\002\000\006\002\uffff" +
    "\016\uffff\001\002\000\004\020\033\001\002\000\030\004" +
    "\ufff4\005\ufff4\006\ufff4\007\ufff4\012\ufff4\013\ufff4\014\ufff4" +
    "\015\ufff4\017\ufff4\020\ufff4\021\ufff4\001\002\000\022\004" +
    "\017\005\021\006\015\007\013\013\022\014\020\020\024" +
    "\021\023\001\002\000\030\004\ufffb\005\ufffb\006\ufffb\007" +
    "\ufffb\012\ufffb\013\ufffb\014\ufffb\015\ufffb\017\ufffb\020\ufffb" +
    "\021\ufffb\001\002\000\004\015\037\001\002\000\030\004" +
    "\ufff8\005\ufff8\006\ufff8\007\ufff8\012\ufff8\013\ufff8\014\ufff8" +
    "\015\ufff8\017\ufff8\020\ufff8\021\ufff8\001\002\000\004\021" +
    "\041\001\002\000\032\004\ufff7\005\ufff7\006\ufff7\007\ufff7" +
    "\011\ufff7\012\ufff7\013\ufff7\014\ufff7\015\ufff7\017\ufff7\020" +
    "\ufff7\021\ufff7\001\002\000\022\004\017\005\021\006\015" +
    "\007\013\013\022\014\020\020\024\021\023\001\002\000" +
    "\030\004\ufffa\005\ufffa\006\ufffa\007\ufffa\012\ufffa\013\ufffa" +
    "\014\ufffa\015\ufffa\017\ufffa\020\ufffa\021\ufffa\001\002\000" +
    "\022\004\017\005\021\006\015\007\013\013\022\014\020" +
    "\020\024\021\023\001\002\000\004\017\046\001\002\000" +
    "\006\002\ufffe\016\ufffe\001\002\000\022\004\017\005\021" +
    "\006\015\007\013\013\022\014\020\020\024\021\023\001" +
    "\002\000\030\004\ufff9\005\ufff9\006\ufff9\007\ufff9\012\ufff9" +
    "\013\ufff9\014\ufff9\015\ufff9\017\ufff9\020\ufff9\021\ufff9\001" +
    "\002\000\004\002\001\001\002",
    "\000\047\000\004\006\003\001\001\000\002\001\001\000" +
    "\010\007\007\010\010\011\005\001\001\000\002\001\001" +
    "\000\010\003\015\004\013\005\024\001\001\000\002\001" +
    "\001\000\004\007\011\001\001\000\002\001\001\000\010" +
    "\003\015\004\046\005\027\001\001\000\002\001\001\000" +
    "\010\003\015\004\041\005\027\001\001\000\002\001\001" +
    "\000\002\001\001\000\010\003\015\004\035\005\027\001" +
    "\001\000\010\003\015\004\033\005\027\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001\000\002\001" +
    "\001\000\010\003\015\004\026\005\027\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\010\003\015\004\034\005\027" +
    "\001\001\000\002\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001\000\010\003\015" +
    "\004\042\005\027\001\001\000\002\001\001\000\010\003" +
    "\015\004\044\005\027\001\001\000\002\001\001\000\002" +
    "\001\001\000\010\003\015\004\047\005\027\001\001\000" +
    "\002\001\001\000\002\001\001",
    "\000\001\000\001\023"});

    /** Access to parse table. */
    protected ParseTable parse_table() { return parseTable; }

    /* Creates the action code object. */
    protected void init_actions() {
        // The Action keeps a back-reference to this parser so its cases can call done_parsing and
        // getSymbolFactory.
        actionObj = new Action(this);
    }

    /** Invoke a user supplied parse action. */
    public Symbol do_action(
        int                act_num,
        ArrayList<Symbol> stack
    ) throws Exception {
        // The top of the parse stack is the last element of the list, so each action indexes
        // backwards from stack.size().
        return actionObj.performAction(act_num, stack);
    }

    /** Get the next Symbol from the input. */
    public Symbol scan() throws Exception {
        // Tokens come from the scanner given to the constructor, which is a CrocLexer when either
        // service-provider constructor is used.
        return getScanner().next_token();
    }

    /**
     * Wraps the reader in a CrocLexer and then stores the services, logger and file name;
     * report_error needs the logger, so this constructor or the InputStream one must be used
     * whenever errors can be reported.
     */
    public CrocParser( // NOPMD
            final IUltimateServiceProvider ultimateServiceProvider,
            final ILogger log,
            final Reader reader,
            final String filename) throws IOException {
        this(new CrocLexer(reader));
        mServices = ultimateServiceProvider;
        mLogger = log;
        mFilename = filename;
    }

    /**
     * Same as the Reader constructor, but the lexer reads from a byte stream.
     */
    public CrocParser( // NOPMD
            final IUltimateServiceProvider ultimateServiceProvider,
            final ILogger log,
            final InputStream input,
            final String filename) throws IOException {
        this(new CrocLexer(input));
        mServices = ultimateServiceProvider;
        mLogger = log;
        mFilename = filename;
    }
    
    private IUltimateServiceProvider mServices;
    /**
     * May be null, in which case error messages carry no file prefix.
     */
    private String mFilename;
    /**
     * Set only by the two service-provider constructors; report_error sends every message here.
     */
    private ILogger mLogger;

	/**
	 * The location text is chosen in order: a CrocSymbolFactory.LineColumnSymbol supplies its own
	 * getLocation(); another Symbol whose kind is EOF gives "EOF"; any other Symbol, non-symbol or
	 * null gives "UNKNOWN".
	 */
	@Override
	// Reports not only the line number where the syntax error occurred
	// but also the column number
    public void report_error(final String message, final Object info) {
    	final String location;
    	if (info instanceof CrocSymbolFactory.LineColumnSymbol) {
    		final CrocSymbolFactory.LineColumnSymbol symbol = (CrocSymbolFactory.LineColumnSymbol)info;
    		location = symbol.getLocation();
    	} else {
    		if (info instanceof Symbol) {
    			if (((Symbol) info).sym == CrocSymbols.EOF) {
    				location = "EOF";
    			} else {
    				location = "UNKNOWN";
    			}
    		} else {
    			location = "UNKNOWN";
    		}
    	}
        // Example: with mFilename "spec.croc", an EOF symbol and the message "Syntax Error", the
        // logged line is "spec.croc:EOF: Syntax Error"; with a null file name it is "EOF: Syntax
        // Error".
        final String filename = (mFilename == null) ? "" : mFilename + ":";
        mLogger.error(filename + location + ": " + message);
    }
	
	/**
	 * Reports at the runtime's current lookahead token, so the location follows whatever cur_token
	 * holds at call time.
	 */
	public void report_error(final String message) {
        report_error(message, cur_token);
    }
    
	/**
	 * The runtime calls this on a parse error; the parameter shadows the inherited cur_token field
	 * and supplies the location.
	 */
	public void syntax_error(final Symbol cur_token) {
        report_error("Syntax Error", cur_token);
    }

	/** Executes the semantic actions of the grammar. */
	static class Action {

		/**
		 * Used to stop parsing on accept and to obtain the symbol factory for every result symbol.
		 */
		private final CrocParser parser;

		Action(final CrocParser parser) {
		    this.parser = parser;
		}

		/**
		 * Reduces by production act_num. For a rule with k right-hand-side symbols, stack.get(size
		 * - k) is its first symbol and stack.get(size - 1) its last; the new symbol takes its left
		 * and right positions from those two and its value from the built node. The integer passed
		 * to newSymbol identifies the nonterminal.
		 */
		public final Symbol performAction(
		    int                act_num, 
		    final ArrayList<Symbol> stack
		) throws Exception {
		
		    /* Symbol object for return from actions */
		    Symbol result;
		
		    /* select the action based on the action number */
		    final int size = stack.size();
		    // Any act_num without a case reaches the default and raises InternalError.
		    switch (act_num) {
		    	
			////////////////////////////////////////////////////////////
			case 0:
			{
				// The goal's Query[] sits one below the top of the stack. done_parsing ends the
				// runtime loop, and the $START symbol carries that array as the final result.
				final Query[] RESULT = (Query[]) stack.get(size - 2).value;
				parser.done_parsing();
				// the expected result of a $ACCEPT symbol is the result 
				// of the start rule of the grammar
				result = parser.getSymbolFactory().newSymbol("$START", 0,
				stack.get(size - 2), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 1:
			{
				// The list built by cases 14 to 16 is on top; the rule has two symbols, and the
				// first one supplies only the left position.
				@SuppressWarnings("unchecked")
				final ArrayList<Query> list = (ArrayList<Query>) stack.get(size - 1).value;
				// Converting to an array keeps the order in which the constraints were reduced.
				final Query[] RESULT = list.toArray(new Query[list.size()]);
				result = parser.getSymbolFactory().newSymbol("goal", 4,
				stack.get(size - 2), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 2:
			{
				// Five-symbol rule: the pair is at size - 4 and the expression at size - 2, while
				// the symbols at size - 5, size - 3 and size - 1 supply only positions.
				final LanguageExpression langExpr = (LanguageExpression) stack.get(size - 2).value;
				final FinInfExpression finInfPair = (FinInfExpression) stack.get(size - 4).value;
				final Query RESULT = new FixpointQuery(
						finInfPair, langExpr);
				result = parser.getSymbolFactory().newSymbol("constraint", 5,
				stack.get(size - 5), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 3:
			{
				// Same five-symbol shape as case 2; the operand at size - 4 becomes left and the
				// one at size - 2 becomes right, so swapping them reverses the inclusion.
				final LanguageExpression right = (LanguageExpression) stack.get(size - 2).value;
				final LanguageExpression left = (LanguageExpression) stack.get(size - 4).value;
				final Query RESULT = new InclusionQuery(left, right);
				result = parser.getSymbolFactory().newSymbol("constraint", 5,
				stack.get(size - 5), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 4:
			{
				// Single-symbol rule: the value passes through unchanged.
				final LanguageExpression langExpr = (LanguageExpression) stack.get(size - 1).value;
				final LanguageExpression RESULT = langExpr;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 1), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 5:
			{
				// A FinInfExpression is accepted where a language expression is expected, so it is
				// passed through unwrapped.
				final FinInfExpression finInfPair = (FinInfExpression) stack.get(size - 1).value;
				final LanguageExpression RESULT = finInfPair;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 1), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 6:
			{
				// The operator symbol comes first (size - 3) and the operands follow at size - 2
				// and size - 1, so the syntax is prefix. Each node gets a fresh two-element array,
				// and nested operations become nested nodes rather than being flattened.
				final LanguageExpression right = (LanguageExpression) stack.get(size - 1).value;
				final LanguageExpression left = (LanguageExpression) stack.get(size - 2).value;
				final LanguageExpression RESULT = new Concatenation(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 7:
			{
				// Same prefix shape as case 6, building a Union.
				final LanguageExpression right = (LanguageExpression) stack.get(size - 1).value;
				final LanguageExpression left = (LanguageExpression) stack.get(size - 2).value;
				final LanguageExpression RESULT = new Union(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 8:
			{
				// Same prefix shape as case 6, building an Intersection.
				final LanguageExpression right = (LanguageExpression) stack.get(size - 1).value;
				final LanguageExpression left = (LanguageExpression) stack.get(size - 2).value;
				final LanguageExpression RESULT = new Intersection(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 9:
			{
				// Three-symbol rule where only the middle symbol's value is kept; the outer
				// symbols supply the span.
				final LanguageExpression langExpr = (LanguageExpression) stack.get(size - 2).value;
				final LanguageExpression RESULT = langExpr;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 10:
			{
				// Both strings come from the two symbols after the first one: size - 2 is the
				// finite part and size - 1 the infinite part.
				final String infinite = (String) stack.get(size - 1).value;
				final String finite = (String) stack.get(size - 2).value;
				final FinInfExpression RESULT = new FinInfExpression(finite, infinite);
				result = parser.getSymbolFactory().newSymbol("fininfpair", 3,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 11:
			{
				// Unboxing requires the token value to be an Integer; a null value throws
				// NullPointerException and any other type throws ClassCastException.
				final int numeral = (Integer) stack.get(size - 1).value;
				final LanguageExpression RESULT = new Numeral(numeral);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				stack.get(size - 1), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 12:
			{
				// An identifier token alone becomes an Event carrying its text.
				final String id = (String) stack.get(size - 1).value;
				final LanguageExpression RESULT = new Event(id);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				stack.get(size - 1), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 13:
			{
				// The identifier is the middle of three symbols, so the surrounding tokens are
				// dropped from the value but kept in the span.
				final String id = (String) stack.get(size - 2).value;
				final LanguageExpression RESULT = new Event(id);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				stack.get(size - 3), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 14:
			{
				// An empty rule has no symbols of its own, so the symbol currently on top of the
				// stack serves as both left and right position.
				final Symbol s = stack.get(size - 1);
				final ArrayList<Query> RESULT = new ArrayList<Query>();
				result = parser.getSymbolFactory().newSymbol("constraint*", 7,
				s, s, RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 15:
			{
				// Starts the list with the first query.
				final Query query = (Query) stack.get(size - 1).value;
				final ArrayList<Query> RESULT = new ArrayList<Query>();
				RESULT.add(query);
				result = parser.getSymbolFactory().newSymbol("constraint+", 6,
				stack.get(size - 1), stack.get(size - 1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 16:
			{
				// Appends to the same ArrayList in place, so the list grows left to right. For
				// example, three constraints reduce by case 15 and then by case 16 twice, giving
				// [q1, q2, q3].
				final Query query = (Query) stack.get(size - 1).value;
				@SuppressWarnings("unchecked")
				final ArrayList<Query> RESULT = (ArrayList<Query>) stack.get(size - 2).value;
				RESULT.add(query);
				result = parser.getSymbolFactory().newSymbol("constraint+", 6,
				stack.get(size - 2), stack.get(size - 1), RESULT);
		    }
		    return result;

					    // Reached only if the parse table names a reduce number with no case here.
					    default:
					throw new InternalError(
				"Invalid action number found in internal parse table");
		
		    }
		}
	}
}

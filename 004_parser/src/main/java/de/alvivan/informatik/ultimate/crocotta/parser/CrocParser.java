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

    public CrocParser(Scanner s, SymbolFactory sf) {
        super(s, sf);
    }
    
    /** Simple reference to the action code object. */
    protected CrocParser.Action actionObj;

    static ParseTable parseTable = new ParseTable(new String[]{""});

    /** Access to parse table. */
    protected ParseTable parse_table() { return parseTable; }

    /* Creates the action code object. */
    protected void init_actions() {
        actionObj = new Action(this);
    }

    /** Invoke a user supplied parse action. */
    public Symbol do_action(
        int                act_num,
        ArrayList<Symbol> stack
    ) throws Exception {
        return actionObj.performAction(act_num, stack);
    }

    /** Get the next Symbol from the input. */
    public Symbol scan() throws Exception {
        return getScanner().next_token();
    }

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
    private String mFilename;
    private ILogger mLogger;

	@Override
	// Reports not only the line number where the syntax error occurred
	// but also the column number
    public void report_error(final String message, final Object info) {
    	final String location;
    	if (info instanceof CrocSymbolFactory.LineColumnSymbol) {
    		final CrocSymbolFactory.LineColumnSymbol bsym = (CrocSymbolFactory.LineColumnSymbol)info;
    		location = bsym.getLocation();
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
        final String filename = (mFilename == null) ? "" : mFilename + ":";
        mLogger.error(filename + location + ": " + message);
    }
	
	public void report_error(final String message) {
        report_error(message, cur_token);
    }
    
	public void syntax_error(final Symbol cur_token) {
        report_error("Syntax Error", cur_token);
    }

	/** Executes the semantic actions of the grammar. */
	static class Action {

		private final CrocParser parser;

		Action(final CrocParser parser) {
		    this.parser = parser;
		}

		public final Symbol performAction(
		    int                act_num, 
		    final ArrayList<Symbol> stack
		) throws Exception {
		
		    /* Symbol object for return from actions */
		    Symbol result;
		
		    /* select the action based on the action number */
		    final int size = stack.size();
		    switch (act_num) {
		    	
			////////////////////////////////////////////////////////////
			case 0:
			{
				final Object o = ((Symbol) stack.get(size - 2)).value;
				final Query[] RESULT = (Query[])o;
				parser.done_parsing();
				// the expected result of a $ACCEPT symbol is the result 
				// of the start rule of the grammar
				result = parser.getSymbolFactory().newSymbol("$START", 0,
				((Symbol) stack.get(size - 2)), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 1:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				@SuppressWarnings("unchecked")
				final ArrayList<Query> list = (ArrayList<Query>) o;
				final Query[] RESULT = list.toArray(new Query[list.size()]);
				result = parser.getSymbolFactory().newSymbol("goal", 4,
				((Symbol) stack.get(size - 2)), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 2:
			{
				final Object o = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression langExpr = (LanguageExpression)o;
				final Object o1 = ((Symbol) stack.get(size - 4)).value;
				final FinInfExpression finInfPair = (FinInfExpression)o1;
				final Query RESULT = new FixpointQuery(
						finInfPair, langExpr);
				result = parser.getSymbolFactory().newSymbol("constraint", 5,
				((Symbol) stack.get(size - 5)), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 3:
			{
				final Object o = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression right = (LanguageExpression)o;
				final Object o1 = ((Symbol) stack.get(size - 4)).value;
				final LanguageExpression left = (LanguageExpression)o1;
				final Query RESULT = new InclusionQuery(left, right);
				result = parser.getSymbolFactory().newSymbol("constraint", 5,
				((Symbol) stack.get(size - 5)), stack.get(size-1), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 4:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final LanguageExpression langExpr = (LanguageExpression)o;
				final LanguageExpression RESULT = langExpr;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 1)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 5:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final FinInfExpression finInfPair = (FinInfExpression)o;
				final LanguageExpression RESULT = finInfPair;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 1)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 6:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final LanguageExpression right = (LanguageExpression)o;
				final Object o1 = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression left = (LanguageExpression)o1;
				final LanguageExpression RESULT = new Concatenation(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 7:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final LanguageExpression right = (LanguageExpression)o;
				final Object o1 = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression left = (LanguageExpression)o1;
				final LanguageExpression RESULT = new Union(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 8:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final LanguageExpression right = (LanguageExpression)o;
				final Object o1 = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression left = (LanguageExpression)o1;
				final LanguageExpression RESULT = new Intersection(new LanguageExpression[] { left, right });
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 9:
			{
				final Object o = ((Symbol) stack.get(size - 2)).value;
				final LanguageExpression langExpr = (LanguageExpression)o;
				final LanguageExpression RESULT = langExpr;
				result = parser.getSymbolFactory().newSymbol("langExpr", 2,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 10:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final String infinite = (String)o;
				final Object o1 = ((Symbol) stack.get(size - 2)).value;
				final String finite = (String)o1;
				final FinInfExpression RESULT = new FinInfExpression(finite, infinite);
				result = parser.getSymbolFactory().newSymbol("fininfpair", 3,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 11:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final int numeral = (Integer)o;
				final LanguageExpression RESULT = new Numeral(numeral);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				((Symbol) stack.get(size - 1)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 12:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final String id = (String)o;
				final LanguageExpression RESULT = new Event(id);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				((Symbol) stack.get(size - 1)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 13:
			{
				final Object o = ((Symbol) stack.get(size - 2)).value;
				final String id = (String)o;
				final LanguageExpression RESULT = new Event(id);
				result = parser.getSymbolFactory().newSymbol("specConstant", 1,
				((Symbol) stack.get(size - 3)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 14:
			{
				final Symbol s = stack.get(size - 1);
				final ArrayList<Query> RESULT = new ArrayList<Query>();
				result = parser.getSymbolFactory().newSymbol("constraint*", 7,
				s, s, RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 15:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final Query query = (Query)o;
				final ArrayList<Query> RESULT = new ArrayList<Query>();
				RESULT.add(query);
				result = parser.getSymbolFactory().newSymbol("constraint+", 6,
				((Symbol) stack.get(size - 1)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

			////////////////////////////////////////////////////////////
			case 16:
			{
				final Object o = ((Symbol) stack.get(size - 1)).value;
				final Query query = (Query)o;
				final Object o1 = ((Symbol) stack.get(size - 2)).value;
				@SuppressWarnings("unchecked")
				final ArrayList<Query> RESULT = (ArrayList<Query>)o1;
				RESULT.add(query);
				result = parser.getSymbolFactory().newSymbol("constraint+", 6,
				((Symbol) stack.get(size - 2)), ((Symbol) stack.get(size - 1)), RESULT);
		    }
		    return result;

					    default:
					throw new InternalError(
				"Invalid action number found in internal parse table");
		
		    }
		}
	}
}

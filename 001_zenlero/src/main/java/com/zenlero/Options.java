/*
 * Parses the command-line arguments once, in the constructor, into immutable mode flags, a run
 * limit and a CLP domain, and builds the single Printer that the rest of the program obtains
 * through getPrinter. Arguments that match no flag, including the apk path, are skipped silently,
 * and a later flag can overwrite what an earlier one set. Help mode is switched on either
 * explicitly or whenever no mode flag was given at all.
 */
package com.zenlero;

public class Options {

    /**
     * A negative run count; the help text describes any n < 0 as an unlimited number of runs per
     * instruction.
     */
    private static final int DEFAULT_RUNS = -1;
    /**
     * Used when -printclp is given without a domain; only "term" and "array" pass validation for
     * the =domain form.
     */
    private static final String DEFAULT_CLP_DOMAIN = "array";

    private final boolean verbose;
    private final boolean printapk;
    private final boolean printentries;
    private final boolean printnonlib;
    private final boolean symbex;
    private final boolean printCLP;
    private final boolean proveNonterm;
    private final String clp_domain;
    private final int runs;
    private final boolean printhelp;

    private final Printer printer;

    public Options(String[] args) {
        boolean verbose = false;
        boolean printapk = false;
        boolean printentries = false;
        boolean printnonlib = false;
        boolean symbex = false;
        boolean printCLP = false;
        boolean proveNonterm = false;
        boolean printhelp = false;

        int runs = DEFAULT_RUNS;
        String clp_domain = DEFAULT_CLP_DOMAIN;

        // Flags are compared exactly, so "-printclp" and "-printclp=term" take different branches;
        // with "-printclp=term -printclp" the domain stays term, because the bare form only sets
        // printCLP, while "-printclp=term -printclp=array" ends with array.
        for (String arg : args)
            if ("-h".equals(arg) || "--help".equals(arg))
                printhelp = true;
            else if ("-v".equals(arg))
                verbose = true;
            else if ("-printapk".equals(arg))
                printapk = true;
            else if ("-printentries".equals(arg))
                printentries = true;
            else if ("-printnonlib".equals(arg))
                printnonlib = true;
            else if ("-symbex".equals(arg))
                symbex = true;
            else if (arg.startsWith("-symbex=")) {
                try {
                    symbex = true;
                    // E.g. "-symbex=5" gives runs = 5; "-symbex=x" or "-symbex=" makes parseInt
                    // fail and the whole parse ends with IllegalStateException.
                    runs = Integer.parseInt(arg.substring("-symbex=".length()));
                } catch (NumberFormatException nfe) {
                    throw new IllegalStateException("the specified number of runs has to be an integer");
                }
            }
            else if ("-printclp".equals(arg))
                printCLP = true;
            else if (arg.startsWith("-printclp=")) {
                String domain = arg.substring("-printclp=".length());
                if (!"term".equals(domain) && !"array".equals(domain))
                    throw new IllegalStateException("the specified domain has to be one of \"term\" or \"array\"");

                printCLP = true;
                clp_domain = domain;
            }
            else if ("-provenontermination".equals(arg))
                proveNonterm = true;

        this.verbose = verbose;
        this.printapk = printapk;
        this.printentries = printentries;
        this.printnonlib = printnonlib;
        this.symbex = symbex;
        this.runs = runs;
        this.clp_domain = clp_domain;
        this.printCLP = printCLP;
        this.proveNonterm = proveNonterm;

        // Print help if explicitly invoked or there are no other options
        this.printhelp = printhelp ||
                (!printapk && !printentries && !printnonlib &&
                        !symbex && !printCLP && !proveNonterm);

        // Built from the final flag values, so -v anywhere in the argument list makes the printer
        // verbose.
        this.printer = new Printer(verbose, printCLP);
    }

    public boolean isInVerboseMode() { return this.verbose; }

    public boolean isInPrintApkMode() { return this.printapk; }

    public boolean isInPrintEntriesMode() { return this.printentries; }

    public boolean isInPrintNonLibMode() { return this.printnonlib; }

    public boolean isInSymbexMode() { return this.symbex; }

    public boolean isInPrintClpMode() { return printCLP; }

    public boolean isInNonTerminationProofMode() { return proveNonterm; }

    public String getCLPDomain() { return this.clp_domain; }

    public int maxRuns() { return this.runs; }

    public boolean isInPrintHelpMode() { return this.printhelp; }

    public Printer getPrinter() { return this.printer; }

}

/*
 * Entry point that parses options, prints a banner and then either the usage text or runs the
 * selected modes against one apk file. Constructing Zenlero opens the Apk, runs each enabled mode
 * in turn and closes printer and apk, so an instance is a single run rather than an object kept
 * afterwards. The modes print the apk, its non-library entry points, its non-library classes, a
 * symbolic execution, or a CLP program that translates every instruction of the non-library, non-R
 * methods into rules of the "term" or "array" domain. Library classes are recognised by a
 * "Landroid/" type descriptor prefix.
 */
package com.zenlero;

import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.core.dex.item.code.Instruction;
import com.zenlero.core.dex.item.code.InvokeInstruction;
import com.zenlero.core.dex.item.format.EncodedMethod;
import com.zenlero.execute.symbolic.SymbolicExecutor;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Zenlero {

    public static final String VERSION = "(March 2017)";

    private final Apk apk;
    private final Options options;
    private final Printer printer;

    /**
     * Modes run in this fixed order whatever the argument order, and several may run in one
     * invocation. The printer is closed before the apk, and both only after the last mode, or
     * after a mode that throws.
     */
    public Zenlero(Options options, String apkFilename) throws IOException {
        this.options = options;
        this.printer = options.getPrinter();
        // The Apk receives the options as well; if this constructor throws, the try block below is
        // never entered, so its finally does not run.
        this.apk = new Apk(apkFilename, options);

        try {
            if (options.isInPrintApkMode())
                printer.println(this.apk);

            if (options.isInPrintEntriesMode())
                printEntries();

            if (options.isInPrintNonLibMode())
                printNonLib();

            if (this.options.isInSymbexMode())
                symbex();

            if (this.options.isInPrintClpMode())
                printCLP();

            if (this.options.isInNonTerminationProofMode())
                proveNonTermination();
        } finally {
            printer.close();
            this.apk.close();
        }
    }

    /**
     * Lists each entry point the Apk reports whose declaring class is not under Landroid/,
     * printing the class descriptor, the disassembled method and a blank line.
     */
    private void printEntries() {
        Dex dex = this.apk.getDex();

        for (EncodedMethod method : this.apk.getEntryPoints()) {
            long class_idx = method.getMethodIdItem().getClassIdx();
            String className = dex.getTypeName(class_idx);

            if (!className.startsWith("Landroid/")) {
                printer.println(String.format("** class %s", className));
                // The method index is a long and is narrowed to int for the Dex lookup.
                printer.println(dex.printMethod((int) method.getMethodIdx()));
                printer.println();
            }
        }
    }

    /**
     * Hands the whole -symbex mode to SymbolicExecutor, passing the Options that carry the run
     * limit.
     */
    private void symbex() throws IOException {
        new SymbolicExecutor(this.apk, this.options).run();
    }

    /**
     * Walks every class definition in dex order and prints the non-library ones, each followed by
     * a blank line.
     */
    private void printNonLib() {
        Dex dex = apk.getDex();

        for (int i = 0, n = dex.getClassDefsSize(); i < n; i++) {
            ClassDefItem cl = dex.getClassDefItem(i);
            String className = dex.getTypeName(cl.getClassIdx());

            if (!className.startsWith("Landroid/")) {
                printer.println(dex.printClass(cl));
                printer.println();
            }
        }
    }

    /**
     * Emits the CLP program in order: for the term domain the Prolog helper predicates first, then
     * one rule for the code-not-found predicate, then the rules for the methods of every remaining
     * class.
     */
    private void printCLP() {
        Dex dex = apk.getDex();

        if ("term".equals(options.getCLPDomain()))
            printCLPUtils();

        // The anonymous variable "_" lets the rule match any argument; it is printed once, ahead
        // of all method rules.
        Atom notFound =
                new Atom(InvokeInstruction.getCodeNotFoundPredSymbol(),
                        new ValueCLP[]{ new ValueCLP("_") });

        printer.printlnIfVerbose("This rule is used for handling \"code not found\" situations");
        printer.println(String.format("%s\n", new CLPRule(notFound, null, null)));

        for (int i = 0, n = dex.getClassDefsSize(); i < n; i++) {
            ClassDefItem c = dex.getClassDefItem(i);
            long class_idx = c.getClassIdx();

            String className = dex.getTypeName(class_idx);
            // E.g. "Lcom/app/R;" splits to last "R;" and "Lcom/app/R$string;" to "R$string;", both
            // skipped below, while "Lcom/app/Main;" gives "Main;" and is kept.
            String[] parts = className.split("/");
            String last = parts[parts.length - 1];

            // Filtering Libs and generated "R" classes
            if (className.startsWith("Landroid/") || "R;".equals(last) || last.startsWith("R$"))
                continue;

            long class_data_off = c.getClassDataOff();

            // An offset of 0 means the class has no class data
            if (class_data_off > 0) {
                ClassDataItem class_data_item = (ClassDataItem) dex.getDataAtOffset(class_data_off);

                // Direct methods are emitted before virtual ones, each through the per-method
                // overload below.
                for (Iterator<EncodedMethod> it_m = class_data_item.getDirectMethodsIterator(); it_m.hasNext(); )
                    printCLP(it_m.next(), dex, class_idx, className);

                for (Iterator<EncodedMethod> it_m = class_data_item.getVirtualMethodsIterator(); it_m.hasNext(); )
                    printCLP(it_m.next(), dex, class_idx, className);
            }
            else
                printer.printlnIfVerbose(" -- no data");
        }
    }

    /**
     * Prints one method's rules, preceded in verbose mode by a header with the class and method
     * indexes in hex, and always followed by a blank line.
     */
    private void printCLP(EncodedMethod method, Dex dex, long class_idx, String className) {
        long method_idx = method.getMethodIdx();

        printer.printlnIfVerbose(String.format(".class %s (class_idx = %#x)", className, class_idx));
        printer.printlnIfVerbose(String.format(".method %s (method_idx = %#x)",
                dex.getMethodSignature((int) method_idx), method_idx));

        // A null code item yields no rules, only a verbose note, but the closing ".end method" and
        // blank line are still printed.
        CodeItem code = dex.getCodeItem((int) method_idx);
        if (code != null) {
            printer.printlnIfVerbose(String.format(".registers %d", code.getRegistersSize()));

            // The domain is checked once per method; in verbose mode each instruction's
            // disassembly is printed just before the rules it translates to, so source and CLP
            // interleave.
            if ("term".equals(options.getCLPDomain())) {
                for (Instruction ins : code) {
                    printer.printlnIfVerbose(String.format("%s", ins.toStringInDex(dex)));

                    List<CLPRule> rules = ins.toCLPTermRule(apk, options);
                    for (CLPRule r : rules)
                        printer.println(String.format("%s", r));
                }
            }
            else {
                for (Instruction ins : code) {
                    printer.printlnIfVerbose(String.format("%s", ins.toStringInDex(dex)));

                    List<CLPRule> rules = ins.toCLPArrayRule(apk, options);
                    for (CLPRule r : rules)
                        printer.println(String.format("%s", r));
                }
            }
        }
        else
            printer.printlnIfVerbose("  NO CODE FOUND!");

        printer.printlnIfVerbose(".end method");
        printer.println();
    }

    /**
     * Prints Prolog helper predicates for term-domain output, each clause pair preceded by
     * verbose-only documentation; the braces in the clauses are clpq constraints, which is why
     * that library is loaded first.
     */
    private void printCLPUtils() {
        printer.println(":- use_module(library(clpq)).\n");

        printer.printlnIfVerbose("append(+Xs, +Ys, -Zs)");
        printer.printlnIfVerbose("Returns Zs as the result of appending");
        printer.printlnIfVerbose("the elements of list Ys to the end");
        printer.printlnIfVerbose("of list Xs.");
        printer.println("append([],Ys,Ys).");
        printer.println("append([X|Xs],Ys,[X|Zs]) :- append(Xs,Ys,Zs).\n");

        printer.printlnIfVerbose("nth(+Xs, +N, -X)");
        printer.printlnIfVerbose("Returns the Nth element of list Xs.");
        // nth and put_nth count list positions from 1, and put_field_at_adr and put_array_at_adr
        // treat the memory address as 1-based, whereas put_array indexes from 0.
        printer.println("nth([X|_], 1, X).");
        printer.println("nth([_|Xs], N, X) :- { N > 1, N1 = N - 1 }, nth(Xs, N1, X).\n");

        printer.printlnIfVerbose("First argument is an object,");
        printer.printlnIfVerbose("Second argument is the field of interest.");
        printer.printlnIfVerbose("E.g: get_field([f(1),g(4),h(-7)], g(X))");
        printer.printlnIfVerbose("returns in X the value 4 of field g.");
        // get_field succeeds on the first list element that unifies with F, so an unbound argument
        // such as g(X) picks up the stored value.
        printer.println("get_field([F|_], F).");
        printer.println("get_field([_|Fs], F) :- get_field(Fs, F).\n");

        printer.printlnIfVerbose("First argument is an object O,");
        printer.printlnIfVerbose("Second argument is the field of interest,");
        printer.printlnIfVerbose("Third argument is the new value for the field of interest,");
        printer.printlnIfVerbose("Fourth argument is the new object, obtained by changing in");
        printer.printlnIfVerbose("O the previous value of the field to the new one.");
        printer.printlnIfVerbose("E.g: put_field([f(1),g(4),h(-7)], g(_), g(0), Fs)");
        printer.printlnIfVerbose("returns [f(1),g(0),h(-7)] in Fs.");
        printer.println("put_field([F|Fs], F, NewF, [NewF|Fs]).");
        printer.println("put_field([G|Fs], F, NewF, [G|NewFs]) :- put_field(Fs, F, NewF, NewFs).\n");

        printer.printlnIfVerbose("First argument is a memory,");
        printer.printlnIfVerbose("Second argument is a memory address,");
        printer.printlnIfVerbose("Third argument is the field of interest,");
        printer.printlnIfVerbose("Fourth argument is the new value for the field of interest,");
        printer.printlnIfVerbose("Fifth argument is the new memory.");
        printer.printlnIfVerbose("E.g: put_field_at_adr([[],[],[f(1),g(4),h(-7)],[],[]], 3, g(_), g(0), Xs).");
        printer.printlnIfVerbose("returns [[],[],[f(1),g(0),h(-7)],[],[]] in Xs.");
        printer.println("put_field_at_adr([X|Xs], 1, F, NewF, [Y|Xs]) :- put_field(X, F, NewF, Y).");
        printer.println("put_field_at_adr([X|Xs], N, F, NewF, [X|Ys]) :- { N > 1, N1 = N - 1 }, put_field_at_adr(Xs, N1, F, NewF, Ys).\n");

        printer.printlnIfVerbose("First argument is an array,");
        printer.printlnIfVerbose("Second argument is the index of interest,");
        printer.printlnIfVerbose("Third argument is the new value for the cell at the given index,");
        printer.printlnIfVerbose("Fourth argument is the new array.");
        printer.printlnIfVerbose("E.g: put_array([1,4,-7], 1, 0, NewAr)");
        printer.printlnIfVerbose("returns [1,0,-7] in NewAr.");
        // Trace put_array([1,4,-7], 1, 0, R): I = 1 > 0 keeps 1 and recurses with I1 = 0 on
        // [4,-7], where the first clause swaps 4 for 0, giving [1,0,-7].
        printer.println("put_array([_|Ar], 0, NewV, [NewV|Ar]).");
        printer.println("put_array([V|Ar], I, NewV, [V|NewAr]) :- { I > 0, I1 = I - 1 }, put_array(Ar, I1, NewV, NewAr).\n");

        printer.printlnIfVerbose("First argument is a memory,");
        printer.printlnIfVerbose("Second argument is a memory address,");
        printer.printlnIfVerbose("Third argument is the index of interest,");
        printer.printlnIfVerbose("Fourth argument is the new value for the cell at the given index,");
        printer.printlnIfVerbose("Fifth argument is the new memory.");
        printer.printlnIfVerbose("E.g: put_array_at_adr([[],[],[1,4,-7],[],[]], 3, 1, 0, Xs).");
        printer.printlnIfVerbose("returns [[],[],[1,0,-7],[],[]] in Xs.");
        printer.println("put_array_at_adr([X|Xs], 1, I, NewV, [Y|Xs]) :- put_array(X, I, NewV, Y).");
        printer.println("put_array_at_adr([X|Xs], N, I, NewV, [X|Ys]) :- { N > 1, N1 = N - 1 }, put_array_at_adr(Xs, N1, I, NewV, Ys).\n");

        printer.printlnIfVerbose("put_nth(+Xs, +N, +NewV, -Ys)");
        printer.printlnIfVerbose("Returns Ys as the result of replacing the Nth value of Xs with NewV.");
        printer.println("put_nth([_|Xs], 1, NewV, [NewV|Xs]).");
        printer.println("put_nth([X|Xs], N, NewV, [X|Ys]) :- { N > 1, N1 = N - 1 }, put_nth(Xs, N1, NewV, Ys).\n");
    }

    private void proveNonTermination() {}

    /**
     * Help mode holds whenever no mode flag is present, so reaching the else branch implies at
     * least one argument and args[args.length - 1] is in bounds.
     */
    public static void main(String[] args) throws IOException {
        Options options = new Options(args);
        Printer printer = options.getPrinter();

        welcome(printer);

        if (options.isInPrintHelpMode())
            printHelp(printer);
        else {
            // The apk path has to be the last argument; whatever that argument is gets used as the
            // file name, since Options ignores arguments it does not recognise.
            String apkFilename = args[args.length - 1];
            new Zenlero(options, apkFilename);
        }
    }

    /**
     * The banner and licence notice appear only in verbose mode.
     */
    private static void welcome(Printer printer) {
        printer.printlnIfVerbose(String.format("Zenlero %s\n", VERSION));

        printer.printlnIfVerbose("ZenleRo is free software: you can redistribute it and/or modify");
        printer.printlnIfVerbose("it under the terms of the GNU Lesser General Public License as published by");
        printer.printlnIfVerbose("the Free Software Foundation, either version 3 of the License, or");
        printer.printlnIfVerbose("(at your option) any later version.\n");

        printer.printlnIfVerbose("ZenleRo is distributed in the hope that it will be useful");
        printer.printlnIfVerbose("but WITHOUT ANY WARRANTY; without even the implied warranty of");
        printer.printlnIfVerbose("MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the");
        printer.printlnIfVerbose("GNU Lesser General Public License for more details.\n");

        printer.printlnIfVerbose("You should have received a copy of the GNU Lesser General Public License");
        printer.printlnIfVerbose("along with ZenleRo. If not, see <http://www.gnu.org/licenses/>.\n");
    }

    /**
     * The -symbex usage lines are shown only with -v.
     */
    private static void printHelp(Printer printer) {
        printer.println("Usage: [-h|--help|-v|-printapk|-printentries|-printnonlib|-printclp[=domain]] file.apk");
        printer.println("-h|--help: prints this help");
        printer.println("-v: verbose mode");
        printer.println("-printapk: prints the content of the specified apk file");
        printer.println("-printentries: prints the entry points of the specified apk file (non-library methods only)");
        printer.println("-printnonlib: prints the non-library classes of the specified apk file");
        printer.printlnIfVerbose("-symbex[=n]: runs a symbolic execution of the specified apk file");
        printer.printlnIfVerbose("             n is the maximum number of runs for an instruction");
        printer.printlnIfVerbose("             if n is not specified or n < 0, then the number of runs for an instruction is unlimited");
        printer.println("-printclp[=domain]: prints the clp that simulates the specified apk file");
        printer.println("                    domain = term | array (default = array)");
        printer.println("                    only the non-library/non-R methods are considered");
    }

}

package com.zenlero;

/**
 * Prints to standard output. Verbose-only text goes out only in verbose mode, and while CLP rules
 * are printed each of its lines starts with "% ", so the output stays a Prolog program.
 */
public class Printer {

    private final boolean verbose;
    private final boolean printCLP;

    /**
     * Whether the next character printed starts a line.
     */
    private boolean lineStart = true;

    public Printer(boolean verbose, boolean printCLP) {
        this.verbose = verbose;
        this.printCLP = printCLP;
    }

    public void println(Object o) {
        print(o + "\n");
    }

    public void println() {
        print("\n");
    }

    public void printlnIfVerbose(Object o) {
        printIfVerbose(o + "\n");
    }

    public void printlnIfVerbose() {
        printIfVerbose("\n");
    }

    public void printIfVerbose(Object o) {
        if (!verbose)
            return;

        String text = String.valueOf(o);
        if (printCLP) {
            StringBuilder sb = new StringBuilder();
            boolean start = lineStart;
            for (char c : text.toCharArray()) {
                if (start)
                    sb.append("% ");
                sb.append(c);
                start = c == '\n';
            }
            text = sb.toString();
        }
        print(text);
    }

    private void print(String text) {
        System.out.print(text);
        if (!text.isEmpty())
            lineStart = text.endsWith("\n");
    }

    /**
     * Flushes standard output but leaves it open, since other code prints after this.
     */
    public void close() {
        System.out.flush();
    }

}

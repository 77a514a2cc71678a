/*
 * Copies one register's value into another, both when executing a symbolic state and when emitting
 * the CLP rule that links this instruction's input to its successor's output.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class MOVE extends StandardInstruction {

    protected MOVE(int opcode, int arg, CodeItem item, int position,
            DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    public MOVE(int opcode, String mnemonic, String format, int destination,
            int source, int position) throws IOException {
        super(opcode, mnemonic, format, new int[] { destination, source },
                new long[] {}, position);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MOVE) {
            return super.equals(o);
        }
        return false;
    }

    public int getDestination() {
        return getRegister(0);
    }

    public int getSource() {
        return getRegister(1);
    }

    /**
     * Yields exactly one state; if setup has turned the state into a sink, the copy and the
     * advance are skipped and the sink is returned as it is.
     */
    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        List<State> nextStates = new LinkedList<State>();
        setUpBeforeRunning(apk, options, sigma);

        if (!sigma.isSink()) {
            sigma.setRegister(getDestination(),
                    sigma.getRegister(getSource()));
            sigma.moveToNextInstruction();
        }

        Printer printer = options.getPrinter();
        printer.printlnIfVerbose();

        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
        // The term and array encodings are identical for a register copy, so the term form reuses
        // the array rule.
        return toCLPArrayRule(apk, options);
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
        List<CLPRule> rules = new LinkedList<CLPRule>();
        int d = getDestination();
        int s = getSource();

        // For d = 1 and s = 2 this gives (assert (= OV1 IV2)) followed by id(1); when d equals s
        // the head uses the shared input atom instead of a separate name for d.
        String c = String.format("(assert (= OV%d IV%d))%s", d, s, id(d));
        rules.add(new CLPRule(((d == s) ? getInputAtom() : getInputAtom(d)), c,
                new Atom[] { getSuccessor().getOutputAtom() }));

        return rules;
    }
}

/*
 * Represents move-result, whose effect is folded into the rule of the preceding invoke
 * instruction; that rule reads getDestination to name the result register. The instruction
 * contributes no CLP rules itself, and executing it on its own ends the path.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class MOVERESULT extends StandardInstruction {

    protected MOVERESULT(int opcode, int arg, CodeItem item,
            int position, DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    /**
     * The format is fixed to 11x, the single-register form, with an empty operand array.
     */
    public MOVERESULT(int opcode, String mnemonic, int destination, int position)
            throws IOException {
        super(opcode, mnemonic, "11x", new int[] { destination }, new long[]{},
                position);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MOVERESULT) {
            return super.equals(o);
        }
        return false;
    }

    public int getDestination() {
        return getRegister(0);
    }

    /**
     * A move-result reached by normal stepping is treated as out of place: any non-sink state
     * becomes a sink, and the single returned state is never advanced.
     */
    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();

        setUpBeforeRunning(apk, options, sigma);
        if (!sigma.isSink()) {
            printer.printIfVerbose(" -- misplaced move-result instruction");
            sigma.setSinkWithMessage(printer);
        }
        printer.printlnIfVerbose();
        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
        // this instruction is handled in the same rule where the previous
        // invoke instruction is handled
        return new LinkedList<CLPRule>();
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
        // this instruction is handled in the same rule where the previous 
        // invoke instruction is handled
        return new LinkedList<CLPRule>();
    }
}

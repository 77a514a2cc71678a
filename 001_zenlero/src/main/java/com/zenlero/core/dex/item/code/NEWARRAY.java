/*
 * Allocates a new array. Its run step makes the state a sink, while its two CLP encodings model
 * the allocation. Both encodings take the new heap location from the input counter IN, store it in
 * the destination register and raise the counter by one. They differ only in how the heap and the
 * array cell are represented: a cons list extended by append, or an SMT array updated with store.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.Atom;
import com.zenlero.clp.CLPRule;
import com.zenlero.clp.PredSymbol;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueCLP;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class NEWARRAY extends StandardInstruction {

    protected NEWARRAY(int opcode, int arg, CodeItem item, int position,
            DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    /**
     * Builds the instruction directly with opcode 0x23 and format 22c; the size register is
     * register 1 and the element type index is the only operand.
     */
    public NEWARRAY(int destination, int sizeRegister, int type_idx, int position)
            throws IOException {
        super(0x23, "new-array", "22c", new int[] { destination, sizeRegister },
                new long[] { type_idx }, position);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NEWARRAY) {
            return super.equals(o);
        }
        return false;
    }

    public int getDestination() {
        return getRegister(0);
    }

    public int getSizeRegister() {
        return getRegister(1);
    }

    public int getType() {
        return (int) getOperand(0);
    }

    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        // Every state reaching this instruction is made a sink and returned without advancing, so
        // symbolic execution does not continue past new-array.
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();

        // TODO this instruction is not handled yet
        printer.printlnIfVerbose(sigma.showActivationStack());
        printer.printIfVerbose(this);
        printer.printIfVerbose(" -- this instruction is not handled yet");
        sigma.setSinkWithMessage(printer);
        printer.printlnIfVerbose();
        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
        List<CLPRule> rules = new LinkedList<CLPRule>();
        int type_idx = getType();

        int d = getDestination();
        int s = getSizeRegister();

        // With IN = 7, the destination register's output becomes location 7 and NN, the next free
        // location, becomes 8.
        String c = String.format(
                "(assert (= OV%d IN))(assert (= NN (+ IN 1)))%s", d, id(d));

        // The array is a list of type and size, one new heap cell. Type 5 with size register 2
        // gives "(cons (cons 5 (cons IV2 nil)) nil)", appended to IA to form AA.
        String obj = String.format("(cons (cons %d (cons IV%d nil)) nil)", type_idx, s);

        // append(IA, (cons (cons type_idx (cons size nil)) nil), AA).
        PredSymbol p_append = new PredSymbol("append", 3);
        Value[] args_append = new Value[] { new ValueCLP("IA"),
                new ValueCLP(obj), new ValueCLP("AA") };
        Atom append = new Atom(p_append, args_append);

        Atom[] ruleBody = new Atom[] {
                append,
                getSuccessor().getOutputAtom("AA", "NN", "OA", "ON", "R") };

        // When the destination is also the size register, the shared input atom is used so the
        // size value is still read from the input.
        rules.add(new CLPRule((d == s ? getInputAtom() : getInputAtom(d)), c, ruleBody));

        return rules;
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
        List<CLPRule> rules = new LinkedList<CLPRule>();
        int type_idx = getType();

        int d = getDestination();
        int s = getSizeRegister();

        // O is the new array cell: slot 0 holds the element type index and slot 1 the value of the
        // size register, so type 5 and register 2 give (select O 0) = 5 and (select O 1) = IV2.
        StringBuilder c = new StringBuilder(
                String.format("(assert (= (select O 0) %d))", type_idx));
        c.append(String.format("(assert (= (select O 1) IV%d))", s));
        // The heap AA is IA with O stored at location IN; the successor receives this heap and the
        // raised counter in place of the inputs.
        c.append(String.format(
                "(assert (= AA (store IA IN O)))(assert (= OV%d IN))(assert (= NN (+ IN 1)))%s",
                d, id(d)));

        Atom[] ruleBody = new Atom[] { getSuccessor().getOutputAtom("AA", "NN", "OA", "ON", "R") };
        rules.add(new CLPRule((d == s ? getInputAtom() : getInputAtom(d)), c.toString(), ruleBody));

        return rules;
    }

    @Override
    public String toStringInDex(Dex dex) {
        StringBuilder sb = new StringBuilder(toString());
        int type_idx = getType();
        sb.append(" (elements type = ");
        sb.append(dex.getTypeName(type_idx));
        sb.append(")");
        return sb.toString();
    }

}

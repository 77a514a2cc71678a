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

/**
 * Represents a unhandled instruction.
 */
public class UnhandledInstruction extends StandardInstruction {
    /**
     * The constructor of this instruction.
     *
     * @param opcode the instruction's opcode
     * @param arg the instruction's high byte argument
     * @param item the code item to which this instruction belongs
     * @param position the position of the instruction in the code
     * @param rawCode the input stream containing the dalvik code, shifted to point to the instruction
     * @throws IOException if there was an I/O exception
     */
    protected UnhandledInstruction(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    /**
     * The constructor of this instruction, based on its operands.
     *
     * @param position the position of the instruction in the code
     * @throws IOException if there was an I/O exception
     */
    public UnhandledInstruction(int opcode, String mnemonic, String format, int[] registers, long[] operands, int position) throws IOException {
        super(opcode, mnemonic, format, registers, operands, position);
    }
    
    /**
     * Implement equals.
     * @param o the object to compare this object to
     * @return true if this object and o are equal
     */    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UnhandledInstruction) || !super.equals(o)) {
            return false;
        }
        return true;
    }    

    @Override
    public List<State> run(Apk apk, Options options, State sigma) { 
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();        
        // If setup already made sigma a sink, no second message is printed.
        this.setUpBeforeRunning(apk, options, sigma);
        if (!sigma.isSink()) {
            printer.printIfVerbose(" -- this instruction is not handled yet");
            // Any state that reaches this instruction stops here. The same sigma is returned as
            // the single next state, changed only by the sink mark.
            sigma.setSinkWithMessage(printer);
        }
        printer.printlnIfVerbose();
        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
    	// There is no CLP translation for this instruction, so both conversions throw rather than
    	// return an empty list.
    	throw new IllegalStateException ("this instruction is not handled yet");
    }
    
    @Override
	public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
    	throw new IllegalStateException ("this instruction is not handled yet");
    }
}

package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueInt;
import com.zenlero.execute.symbolic.value.ValueRaw;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an unary operation.
 * Only int op are handled for now
 */
public class UNARYOP extends StandardInstruction {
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
    protected UNARYOP(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
    }

    /**
     * The constructor of this instruction, based on its operands.
     *
     * @param destination the id of the destination register
     * @param source the id of the source register
     * @param position the position of the instruction in the code
     * @throws IOException if there was an I/O exception
     */
    public UNARYOP(int opcode, String mnemonic, String format, int destination, int source, int position) throws IOException {
        // Register 0 is the destination and register 1 the source, matching getDestination and
        // getSource. This form has no operands.
        super(opcode, mnemonic, format, new int[]{destination, source}, new long[]{}, position);
    }

    /**
     * Implement equals.
     * @param o the object to compare this object to
     * @return true if this object and o are equal
     */    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UNARYOP) || !super.equals(o)) {
            return false;
        }
        return true;
    }
    
    /**
     * Get destination register.
     *
     * @return the id of this instruction's destination register 
     */

    public int getDestination() {
        return this.getRegister(0);
    }

    /**
     * Get source register.
     *
     * @return the id of this instruction's source register 
     */
    public int getSource() {
        return this.getRegister(1);
    }
    
    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();
        // Setup may already turn sigma into a sink, and then nothing below is executed.
        this.setUpBeforeRunning(apk, options, sigma);
        if (!sigma.isSink()) {
            Value v = sigma.getRegister(this.getSource());
            String problem = null;
            try {
            switch (this.getOpcode()) {

            case 0x83: //int-to-double
                // A raw value is accepted as an int source too. Any other kind of value makes the
                // state a sink.
                if (v instanceof ValueInt || v instanceof ValueRaw) {
                    sigma.setRegister(this.getDestination(), v.toReal());
                    // The state advances only on success. Every failure leaves it in place and
                    // sinks it.
                    sigma.moveToNextInstruction();
                }
                else { 
                    problem = " -- the source register does not contain an int";
                }
                break;
        
            default:
                problem = " -- this instruction is not handled yet";
                break;
            }
            } catch (IllegalStateException e) {
                // An IllegalStateException raised while reading or converting a register becomes
                // the reported problem instead of propagating.
                problem = String.format(" -- %s", e.getMessage());            
            }
            if (problem != null) {
                printer.printIfVerbose(problem);
                sigma.setSinkWithMessage(printer);
            }
        }
        printer.printlnIfVerbose();
        // Exactly one next state is returned, and it is sigma itself, modified in place.
        nextStates.add(sigma);
        return nextStates;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk apk, Options options) {
        throw new IllegalStateException ("this instruction is not handled yet");
    }
    
    @Override
    public List<CLPRule> toCLPArrayRule(Apk apk, Options options) {
    	throw new IllegalStateException ("this instruction is not handled yet");
    }    
    
}

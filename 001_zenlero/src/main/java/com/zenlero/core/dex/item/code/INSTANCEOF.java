/*
 * Symbolically executes the Dalvik instance-of instruction and reports that CLP rule translation
 * does not support it. run reads the reference register and, when the answer can be decided,
 * writes 0 or 1 into the destination register and moves to the next instruction. When the answer
 * cannot be decided, it marks the state as a sink. Subtyping questions go to the Dex: through its
 * Object type index, or through isSubclass or isSubclass_library depending on whether the heap
 * value carries a class index.
 */
package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexClassManager;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.heapelement.HeapElement;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueIntPrimitive;
import com.zenlero.execute.symbolic.value.ValueReference;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class INSTANCEOF extends StandardInstruction {
    
    protected INSTANCEOF(int opcode, int arg, CodeItem code_item, int index, DexInputStream input) throws IOException {
        super(opcode, arg, code_item, index, input);
    }

    public INSTANCEOF(int destination_register, int reference_register, int type_idx, int index) throws IOException {
        // Opcode 0x20 uses format 22c. Register 0 is the destination, register 1 holds the tested
        // reference, and the single operand is the type index that getTypeIdx returns.
        super(0x20, "instance-of", "22c", new int[] { destination_register, reference_register }, new long[] { type_idx }, index);
    }

    @Override
    public boolean equals(Object o) {
        // Both checks must pass, so an instruction of another opcode with the same registers and
        // operands is not equal to this one.
        if (o instanceof INSTANCEOF && super.equals(o))
            return true;
        
        return false;
    }

    public int getDestination() {
        return this.getRegister(0);
    }

    public int getReferenceRegister() {
        return this.getRegister(1);
    }

    public int getTypeIdx() {
        return (int) this.getOperand(0);
    }

    /**
     * The input state is changed in place and returned as the only element of the list, even when
     * it has become a sink.
     */
    @Override
    public List<State> run(Apk app, Options opt, State state) {
        List<State> result = new LinkedList<State>();
        Printer printer = opt.getPrinter();
        
        // The sink test below runs after this call, so it also sees any change the set-up makes to
        // the state.
        this.setUpBeforeRunning(app, opt, state);
        
        if (!state.isSink()) {
            Dex dex = app.getDex();
            
            int reference_register = this.getReferenceRegister();
            Value v = state.getRegister(reference_register);
            
            if (!(v instanceof ValueReference)) {
                printer.printIfVerbose(" -- the value in the reference-bearing register is not a reference");
                state.setSinkWithMessage(printer);
            }
            else if (v.isNull()) {
                printer.printIfVerbose(" -- null reference -- checked");
                state.setRegister(this.getDestination(), new ValueIntPrimitive(0));                    
                state.moveToNextInstruction();
            }
            // A reference that may or may not be null could give 0 or 1, so the path is cut.
            else if (v.canBeNull(state)) {
                printer.printIfVerbose(" -- the reference can be null -- could not check");
                state.setSinkWithMessage(printer);
            }
            else {
                int type_idx;
                // Every reference type is a subtype of Object, so a value known to be non-null
                // gives 1 without any class lookup.
                if ((type_idx = this.getTypeIdx()) == dex.getObjectIdx()) {
                    printer.printIfVerbose(" -- destination type = Object -- checked");
                    state.setRegister(this.getDestination(), new ValueIntPrimitive(1));                    
                    state.moveToNextInstruction();                
                }
                else {
                    // When class_idx equals HeapElement.NO_CLASS_IDX, the switch below compares
                    // type names with isSubclass_library instead of indices with isSubclass.
                    long class_idx = ((ValueReference) v).getTypeIdx();
                    String subclass = ((ValueReference) v).getTypeName();
                    String superclass = dex.getTypeName(type_idx);
                    
                    // 0 = not a subclass, 1 = subclass, anything else = unknown
                    switch ((class_idx==HeapElement.NO_CLASS_IDX) ? dex.isSubclass_library(subclass, superclass) : dex.isSubclass(class_idx, type_idx)) {
                        case DexClassManager.FALSE:
                            printer.printIfVerbose(String.format("the value in register %d has type %s (type_idx=%#x) and is not an instance of %s (type_idx=%#x)", reference_register, subclass, class_idx, superclass, type_idx)); 
                            state.setRegister(this.getDestination(), new ValueIntPrimitive(0));                    
                            state.moveToNextInstruction();
                            break;
                        case DexClassManager.TRUE:
                            printer.printIfVerbose(" -- checked"); 
                            state.setRegister(this.getDestination(), new ValueIntPrimitive(1));                    
                            state.moveToNextInstruction();
                            break;
                        // Any answer other than FALSE or TRUE stops the path rather than picking a
                        // result.
                        default:
                            printer.printIfVerbose(" -- could not check"); 
                            state.setSinkWithMessage(printer);           
                    }
                }
            }
        }

        // This ends the verbose line on every path, sinks included.
        printer.printlnIfVerbose();
        result.add(state);
        return result;
    }

    @Override
    public List<CLPRule> toCLPTermRule(Apk app, Options opt) {
        // A method that contains instance-of cannot be translated into rules: either translation
        // call throws IllegalStateException.
        throw new IllegalStateException("this instruction is not handled yet");
    }

    @Override
    public List<CLPRule> toCLPArrayRule(Apk app, Options opt) {
        throw new IllegalStateException("this instruction is not handled yet");
    }
}

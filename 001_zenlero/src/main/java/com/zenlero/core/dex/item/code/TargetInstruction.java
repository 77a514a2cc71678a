package com.zenlero.core.dex.item.code;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;

import java.io.IOException;
import java.util.Iterator;

/**
 * Represents those instructions that contain an offset that can target another 
 * instruction.
 */
public abstract class TargetInstruction extends StandardInstruction {
    /** the absolute target of the instruction, expressed in 16 bits words */
    private final long target; // needs to be long since it is an operand transformed into a signed value
    

    /**
     * Return an instruction based on its opcode and arg. 
     *
     * @param opcode the instruction's opcode
     * @param arg the instruction's high byte argument
     * @param item the code item to which this instruction belongs
     * @param position the position of the instruction in the code
     * @param rawCode the input stream containing the dalvik code, shifted to point to the instruction
     * @throws IOException if there was an I/O exception
     */    
    public static Instruction getInstance(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {    
        // Opcodes outside the ranges below become an UnhandledInstruction, so decoding still
        // yields an instruction for them.
        Instruction ins = null;
        if (opcode == 0x26) {
            ins = new FILLARRAYDATA(opcode, arg, item, position, rawCode);
        }

        else if (0x28 <= opcode && opcode <= 0x2a) {
            ins = new GOTO(opcode, arg, item, position, rawCode);          
        }
        
        else if (0x32 <= opcode && opcode <= 0x37) {
            // Both range bounds are inclusive: 0x32..0x37 decode as IF and 0x38..0x3d as IFZ.
            ins = new IF(opcode, arg, item, position, rawCode);
        }
        
        else if (0x38 <= opcode && opcode <= 0x3d) {
            ins = new IFZ(opcode, arg, item, position, rawCode);
        }

        else {
            ins = new UnhandledInstruction(opcode, arg, item, position, rawCode);
        }
        return ins;
    }
    
    /**
     * Decode an instruction from an InputStream.
     *
     * @param opcode the instruction's opcode
     * @param arg the instruction's high byte argument
     * @param item the code item to which this instruction belongs
     * @param position the position of the instruction in the code
     * @param rawCode the input stream containing the dalvik code, shifted to point to the instruction
     * @throws IOException if there was an I/O exception
     */
    protected TargetInstruction(int opcode, int arg, CodeItem item, int position, DexInputStream rawCode) throws IOException {
        super(opcode, arg, item, position, rawCode);
        // Called after super so that operand 0 and getNbWords are already available. The
        // operand-based constructor follows the same order.
        this.target = this.calculateTarget(position);
    }

    /**
     * Create an instruction based on its operands.
     *
     * @param opcode the instruction's opcode
     * @param mnemonic the instruction's mnemonic
     * @param format the instruction's format
     * @param registers the instruction's registers
     * @param operands the instruction's operands
     * @param position the position of the instruction
     * @throws IOException if there was an I/O exception
     */    
    public TargetInstruction(int opcode, String mnemonic, String format, int[] registers, long[] operands, int position) throws IOException {      
        super(opcode, mnemonic, format, registers, operands, position);
        this.target = this.calculateTarget(position);
    }

    /**
     * Operand 0 becomes an absolute position in 16-bit words. It is sign-extended from 8, 16 or 32
     * bits depending on the instruction length in words, then added to position.
     */
    private long calculateTarget(int position) {
        long target = this.getOperand(0); // it's the first operand of a target Opcode
        if (this.getNbWords() == 1) {
            // 8 bits offset: sign-extend it if its highest bit is set
            if ((target & 0x80) != 0) {
                // Example: a one-word instruction at 0x10 with operand 0xfe gives 0xfe - 0x100 =
                // -2, so the target is 0x0e.
                target -= 0x100;
            }
        }
        else if (this.getNbWords() == 2) {
            // 16 bits offset: sign-extend it if its highest bit is set
            if ((target & 0x8000) != 0) {
                target -= 0x10000;
            }
        }
        else {
            // 32 bits offset: sign-extend it if its highest bit is set
            if ((target & (~0x7fffffffL)) != 0) {
                target -= 0x100000000L;
            }
        }
        return target + position;
    }

    /**
     * Implement equals.
     * @param o the object to compare this object to
     * @return true if this object and o are equal
     */    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TargetInstruction)) {
            return false;
        }
        TargetInstruction otherInstruction = (TargetInstruction) o;
        // The absolute target is compared in addition to the fields checked by super.equals.
        return this.target == otherInstruction.target
        	&& super.equals(otherInstruction)
            ;
    }
        
    /**
     * Get the offset of the target relative to this instruction, in 16 bits words.
     * 
     * @return the offset
     */
    public int getOffset() {
        // The signed offset, so an 8-bit offset of 0xfe comes back as -2, not 254.
        return (int) (this.target - this.getPosition());
    }

    /**
     * Get the position in the code (in 16 bits words) of the instruction that is targeted.
     * 
     * @return the target
     */
    public long getTarget() {
        return this.target;
    }

    public Instruction getTargetedSuccessor() {
        // The target is narrowed to int before the lookup in the code.
        return this.getCode().getInstructionAtPosition((int) this.getTarget());
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("0x%x: %s", this.getPosition(), this.getMnemonic()));
        for (Iterator<Integer> i = this.getRegistersIterator(); i.hasNext(); ) {
            sb.append(String.format(" v%d", i.next()));
        }
        sb.append(String.format(" 0x%x (offset=0x%x)", this.target, this.getOperand(0)));
        return sb.toString();
    }
}

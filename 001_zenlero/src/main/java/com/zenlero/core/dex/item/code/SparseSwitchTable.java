package com.zenlero.core.dex.item.code;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.clp.CLPRule;
import com.zenlero.core.Apk;
import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.CodeItem;
import com.zenlero.execute.symbolic.State;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an SparseSwitchTable.
 */
public class SparseSwitchTable extends Instruction {
    private final int ident;
    private final int size;
    private final int[] keys;
    private final int[] targets;
    
    /**
     * Constructs an instance of SparseSwitchTable by decoding an InputStream.
     *
     * @param item the code item to which this switch table belongs
     * @param position the position of the switch table in the code
     * @param rawCode the input stream containing the dalvik code, shifted to point to the instruction
     * @throws IOException if there was an I/O exception
     */
    protected SparseSwitchTable(CodeItem item, int position, DexInputStream rawCode) throws IOException {
        // Only the decoding constructor ties the table to a code item; the main constructor passes
        // null instead.
        super(item, position);
        // The ident is set here, not read. Size is the first value taken from the stream, so the
        // stream must already be past the ident word that getNbWords still counts.
        this.ident = 0x200;
        // Size is an unsigned 16-bit count, so size * 4 + 2 in getNbWords cannot overflow an int.
        this.size = rawCode.read_ushort();
        
        this.keys = new int[this.size];
        // All keys are read before any target. The two arrays share index i, so keys[i] selects
        // targets[i].
        for (int i=0; i < this.keys.length; i++) {
            this.keys[i] = rawCode.read_int();
        }
        
        this.targets = new int[this.size];
        for (int i=0; i < this.targets.length; i++) {
            this.targets[i] = rawCode.read_int();
        }
    }
    
    /**
     * Main constructor.
     *
     * @param ident the ident of the table
     * @param size the size of the table
     * @param keys the keys
     * @param targets the targets for the keys
     * @param position the offset of the table from the beginning of the code, in 16 bits words
     */
    public SparseSwitchTable(int ident, int size, int[] keys, int[] targets, int position) {
        super(null, position);
        this.ident = ident;
        this.size = size;
        
        // The arrays are copied, so later changes to the caller's arrays do not reach this table.
        // Size is kept as given and is not checked against the array lengths.
        this.keys = new int[keys.length];
        for (int i=0; i < this.keys.length; i++) {
            this.keys[i] = keys[i];
        }
        
        this.targets = new int[targets.length];
        for (int i=0; i < this.targets.length; i++) {
            this.targets[i] = targets[i];
        }
    }
    
    /**
     * Implement equals.
     * @param o the object to compare this object to
     * @return true if this object and o are equal
     */
    @Override    
    public boolean equals(Object o) {
        if (!(o instanceof SparseSwitchTable)) {
            return false;
        }
		SparseSwitchTable otherItem = (SparseSwitchTable) o;
        // Two tables are equal only if position, length, ident, size and every key and target
        // match in order.
        return this.getPosition() == otherItem.getPosition()
            && this.getNbWords() == otherItem.getNbWords()
            && this.ident == otherItem.ident
            && this.size == otherItem.size
            && this.keys.length == otherItem.keys.length
            && this.targets.length == otherItem.targets.length
            && (this.keys == otherItem.keys
                || Arrays.equals(this.keys,  otherItem.keys)
                )
            && (this.targets == otherItem.targets
                || Arrays.equals(this.targets, otherItem.targets)
                )
            ;
    }    
    
    /**
     * Get the key of an entry.
     *
     * @param index the index of the key in the table
     * @return the key
     */
    public int getKey(int index) {
        // Index must lie in 0..keys.length-1, or an ArrayIndexOutOfBoundsException is thrown.
        return this.keys[index];
    }

    /**
     * Get the target of an entry.
     *
     * @param index the index of the key in the table
     * @return the target
     */
    public int getTarget(int index) {
        // The target is returned as stored, without adding this table's position.
        return this.targets[index];
    }

    public int getIdent() {
        return this.ident;
    }

    /**
     * Get the number of cases in the table
     *
     * @return the number of cases
     */
    public int getSize() {
        return this.size;
    }
    
    @Override 
    public int getOpcode() {
        return this.ident;
    }
    
    @Override
    public long getNbWords() {
        // Example: 3 cases give 3 * 4 + 2 = 14 words.
        return this.size * 4 + 2; // ident and size take 1 word each, every key and every target 2 words
    }    
    
    @Override
    public List<State> run(Apk apk, Options options, State sigma) {
        List<State> nextStates = new LinkedList<State>();
        Printer printer = options.getPrinter();

        printer.printlnIfVerbose(sigma.showActivationStack());
        printer.printIfVerbose(this);

        // Executing a table always ends the path. Sigma is marked as a sink and returned as the
        // only next state.
        printer.printIfVerbose(" -- this instruction is not handled yet");
        sigma.setSinkWithMessage(printer);
        printer.printlnIfVerbose();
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("0x%x: SPARSE-SWITCH TABLE size = %d keys = ", this.getPosition(), this.size));
        for (int key : this.keys) {
            // Each value gets a literal backslash-x prefix and no separator, e.g. keys 1 and 10
            // print as \x1\xa.
            sb.append(String.format("\\x%x", key));
        }
        sb.append(" targets = ");
        for (int target : this.targets) {
            sb.append(String.format("\\x%x", target));
        }
        return sb.toString();
    }
    
    @Override
    public String toStringInDex(Dex dex) {
        return this.toString();
    }    
}

package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an encoded array.
 */
public class EncodedArray extends Item implements Iterable<EncodedValue> {
    /**
     * The number of elements in the array.
     */
    private final UnsignedLEB128 size;

    /**
     * The values in the array.
     */
    private final List<EncodedValue> values = new ArrayList<EncodedValue>();

    /**
     * The number of bytes of this encoded array.
     */
    private final long numberOfBytes;
    
    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public EncodedArray(DexInputStream dexfile) throws IOException {
        super(dexfile);      
        this.size = new UnsignedLEB128(dexfile);
        // The byte count must be accumulated here, since the size prefix and each value have
        // variable length. For example, a 1-byte size with values of 2 and 9 bytes gives 12.
        long n = this.size.getSize();
        EncodedValue value;
        // Exactly size values are read in stream order. A size of 0 yields an empty list after the
        // prefix.
        for (int i=0; i < this.size.getValue(); i++) {
            value = new EncodedValue(dexfile);
            this.values.add(value);
            n += value.getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }  
    
    /**
     * Constructor.
     *
     * @param size the number of values
     * @param values an array of values
     * @param offset the offset of the array
     */
    public EncodedArray(UnsignedLEB128 size, EncodedValue[] values, long offset) {
        super(offset);      
        this.size = size;
        // Size is stored as given and is not compared with values.length. The byte count reflects
        // the values actually passed.
        long n = this.size.getSize();
        for (int i=0; i < values.length; i++) {
            this.values.add(values[i]);
            n += values[i].getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }

    /**
     * Compares two EncodedArray.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */      
    @Override    
    public boolean equalsFields(Item item) {
        if (!(item instanceof EncodedArray)) {
            return false;
        }
        EncodedArray otherArray = (EncodedArray) item;
        // Values are compared pairwise in order, so the same values in another order are not
        // equal.
        return  this.size.equals(otherArray.size) 
            && this.values.equals(otherArray.values);
    }        

    /**
     * Get the ith value of this array.
     *
     * @param index the index of the value
     * @return the value
     */
    public EncodedValue get(int index) {
        return this.values.get(index);
    }

    /**
     * Get an iterator over the values of this array.
     *
     * @return the iterator
     */
    @Override
    public Iterator<EncodedValue> iterator() {
        return this.values.iterator();
    }
    
    /**
     * Get the number of elements in this array.
     *
     * @return the number of elements in the array
     */    
    public UnsignedLEB128 getSize() {
        return this.size;
    }
    
    @Override
    public long getNumberOfBytes() {
        return this.numberOfBytes;
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "ENCODED_ARRAY";
    }
    
    @Override
    public String toStringFields() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("(size=%s,values=[", this.size));
        for (EncodedValue item : this.values) {
            sb.append(item.toString());
        }
        sb.append("])");
        return sb.toString();
    }    
}

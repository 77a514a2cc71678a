package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.SignedLEB128;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an encoded catch handler.
 */
public class EncodedCatchHandler extends Item implements Iterable<EncodedTypeAddrPair>  {
    /**
     * The number of catch types in this list.
     */
    private final SignedLEB128 size;

    /**
     * The catch types and their associated addresses.
     */
    private final List<EncodedTypeAddrPair> handlers = new ArrayList<EncodedTypeAddrPair>();

    /**
     * The bytecode address of the catch-all handler.
     */
    private final UnsignedLEB128 catch_all_addr;

    /**
     * The number of bytes of this encoded catch handler.
     */
    private final long numberOfBytes;
    
    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public EncodedCatchHandler(DexInputStream dexfile) throws IOException {
        super(dexfile);      
        this.size = new SignedLEB128(dexfile);
        long n = this.size.getSize();
        EncodedTypeAddrPair pair;
        // Only the magnitude of size counts typed handlers; its sign flags the catch-all. Size -2
        // reads two pairs and then a catch-all address, size 3 reads three pairs and no catch-all,
        // and size 0 reads only the catch-all.
        int handlerCount = Math.abs(this.size.getValue());
        for (int i=0; i < handlerCount; i++) {
            pair = new EncodedTypeAddrPair(dexfile);
            this.handlers.add(pair);
            n += pair.getNumberOfBytes();
        }
        UnsignedLEB128 catchAllAddr = null;
        // The catch-all address follows the pairs in the stream, so it must be read after the
        // loop.
        if (this.size.getValue() <= 0) {
            catchAllAddr = new UnsignedLEB128(dexfile);
            n += catchAllAddr.getSize();
        }
        // catch_all_addr stays null when size is positive, and getCatchAllAddr then returns null.
        this.catch_all_addr = catchAllAddr;
        this.numberOfBytes = n;
    }  
    
    /**
     * Constructor.
     * @param size the number of handlers, negative if a catch-all handler is present
     * @param handlers the handlers
     * @param catch_all_addr the address of the catch-all handler, or null
     * @param offset the offset of the item
     */
    public EncodedCatchHandler(SignedLEB128 size, EncodedTypeAddrPair[] handlers, UnsignedLEB128 catch_all_addr, long offset) {
        super(offset);      
        this.size = size;
        long n = this.size.getSize();
        for (int i=0; i < handlers.length; i++) {
            this.handlers.add(handlers[i]);
            n += handlers[i].getNumberOfBytes();
        }
        this.catch_all_addr = catch_all_addr;
        // Here the catch-all is counted whenever catch_all_addr is non-null. The sign of size is
        // not checked against it.
        if (this.catch_all_addr != null) {
            n += this.catch_all_addr.getSize();
        }
        this.numberOfBytes = n;
    }

    /**
     * Compares two EncodedCatchHandler.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */      
    @Override    
    public boolean equalsFields(Item item) {
        if (!(item instanceof EncodedCatchHandler)) {
            return false;
        }
        EncodedCatchHandler otherHandler = (EncodedCatchHandler) item;
        // A null catch_all_addr equals only another null one.
        return  this.size.equals(otherHandler.size) 
            && this.handlers.equals(otherHandler.handlers)
            && (this.catch_all_addr == null ? otherHandler.catch_all_addr == null : this.catch_all_addr.equals(otherHandler.catch_all_addr));
    }        

    /**
     * Get the ith handler.
     *
     * @param index the index of the handler
     * @return the EncodedTypeAddrPair
     */
    public EncodedTypeAddrPair get(int index) {
        return this.handlers.get(index);
    }

    /**
     * Get an iterator over the EncodedTypeAddrPair of this object.
     *
     * @return the iterator
     */
    @Override
    public Iterator<EncodedTypeAddrPair> iterator() {
        return this.handlers.iterator();
    }
    
    /**
     * Get the number of elements in this array. This is an SignedLEB128 whose sign represents the presence (<= 0) or absence (> 0) of the catch_all_addr value (unsigned).
     *
     * @return the number of elements in the array
     */    
    public SignedLEB128 getSize() {
        return this.size;
    }
    
    /**
     * Get the bytecode address of the catch-all handler. This element is only present if size is non-positive.
     * @return the code address
     */
    public UnsignedLEB128 getCatchAllAddr() {
        return this.catch_all_addr;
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
        return "ENCODED_CATCH_HANDLER";
    }
    
    @Override
    public String toStringFields() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("(size=%s,handlers=[", this.size));
        for (EncodedTypeAddrPair item : this.handlers) {
            sb.append(item.toString());
        }
        sb.append(String.format("], catch_all_addr=%s)", this.catch_all_addr));
        return sb.toString();
    }    
}

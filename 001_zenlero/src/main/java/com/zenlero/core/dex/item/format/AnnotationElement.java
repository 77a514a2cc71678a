package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

/**
 * Represents an annotation element.
 */
public class AnnotationElement extends Item {
    /**
     * The index name to a string identifier of the annotation element.
     */
    private final UnsignedLEB128 name_idx;

    /**
     * The value in the annotation.
     */
    private final EncodedValue value;

    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public AnnotationElement(DexInputStream dexfile) throws IOException {
        super(dexfile);      
        // Read order follows the stream: the name index comes first, then the encoded value.
        this.name_idx = new UnsignedLEB128(dexfile);
        this.value = new EncodedValue(dexfile);
    }
    
    /**
     * Constructor.
     * @param name_idx the index of the element's name
     * @param value the value of the element
     * @param offset the offset of the element
     */
    public AnnotationElement(UnsignedLEB128 name_idx, EncodedValue value, long offset) {
        // Neither argument is checked for null, yet equalsFields and getNumberOfBytes call methods
        // on both.
        super(offset);      
        this.name_idx = name_idx;
        this.value = value;
    }    

    /**
     * Compares two AnnotationElement.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */    
    @Override
    public boolean equalsFields(Item item) {
        if (!(item instanceof AnnotationElement)) {
            return false;
        }
        AnnotationElement otherElement = (AnnotationElement) item;
        return this.name_idx.equals(otherElement.name_idx)
            && this.value.equals(otherElement.value)
            ;
    }

    /**
     * Get the name of the annotation element.
     *
     * @return the name of the annotation element
     */
    public UnsignedLEB128 getNameIdx() {
        return this.name_idx;
    }
    
    /**
     * Get the value of the annotation element.
     *
     * @return the value of the annotation element
     */
    public EncodedValue getValue() {
        return this.value;
    }
    
    @Override
    public long getNumberOfBytes() {
        // The size is the encoded length, not a fixed width. For example, a 1-byte name_idx and a
        // 3-byte value give 4.
        return this.name_idx.getSize() + this.value.getNumberOfBytes();
    }

    @Override
    public int getAlignment() {
        // An alignment of 1 lets the element start at any byte.
        return 1;
    }

    @Override
    public String getName() {
        return "ANNOTATION_ELEMENT";
    }
    
    @Override
    public String toStringFields() {
        return String.format("(name_idx=%s,value=%s)", this.name_idx, this.value);
    }    
}

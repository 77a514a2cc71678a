package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

/**
 * Represents an annotation set reference item.
 */
public class AnnotationSetRefItem extends Item {
    /**
     * Offset of AnnotationSetItem.
     */
    private final long annotations_off;
  
    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public AnnotationSetRefItem(DexInputStream dexfile) throws IOException {
        super(dexfile);
        // The stored offset is unsigned 32-bit, held in a long so that values of 2^31 and above do
        // not turn negative.
        this.annotations_off = dexfile.read_uint();
    }

    /**
     * Constructor.
     * @param annotations_off the offset of the annotation set
     * @param offset the offset of this item
     */
    public AnnotationSetRefItem(long annotations_off, long offset) {
        super(offset);
        this.annotations_off = annotations_off;
    }    
    
    /**
     * Compares two AnnotationSetRefItem.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */ 
    @Override    
    public boolean equalsFields(Item item) {
        if (!(item instanceof AnnotationSetRefItem)) {
            return false;
        }
        AnnotationSetRefItem otherItem = (AnnotationSetRefItem) item;
        // Equality depends only on the referenced set's offset, not on where this item itself
        // sits.
        return this.annotations_off == otherItem.annotations_off;
    }    
    
    /**
     * Get the offset of the annotation.
     *
     * @return the offset of the annotation
     */
    public long getAnnotationsOff() {
        return this.annotations_off;
    }

    @Override
    public long getNumberOfBytes() {
        // The size is fixed at 4 bytes, the width of the one uint this item holds.
        return 4;
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "ANNOTATION_SET_REF_ITEM";
    }
    
    @Override
    public String toStringFields() {
        return String.format("(annotations_off=%d)", this.annotations_off);    
    }    
}

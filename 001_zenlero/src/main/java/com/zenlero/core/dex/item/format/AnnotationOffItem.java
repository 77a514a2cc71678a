package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;

/**
 * Represents an annotation offset item.
 */
public class AnnotationOffItem extends Item {
    /**
     * Offset of annotation.
     */
    private final long annotation_off;
  
    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public AnnotationOffItem(DexInputStream dexfile) throws IOException {
        super(dexfile);
        // The offset is an unsigned 32-bit value kept in a long, so values of 2^31 and above stay
        // positive.
        this.annotation_off = dexfile.read_uint();
    }

    /**
     * Constructor.
     * @param annotation_off the offset of the annotation
     * @param offset the offset of this item
     */
    public AnnotationOffItem(long annotation_off, long offset) {
        super(offset);
        this.annotation_off = annotation_off;
    }    
    
    /**
     * Compares two AnnotationOffItem.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */ 
    @Override    
    public boolean equalsFields(Item item) {
        if (!(item instanceof AnnotationOffItem)) {
            return false;
        }
        AnnotationOffItem otherItem = (AnnotationOffItem) item;
        // Only the annotation offset is compared; the item's own offset plays no part.
        return this.annotation_off == otherItem.annotation_off;
    }    
    
    /**
     * Get the offset of the annotation.
     *
     * @return the offset of the annotation
     */
    public long getAnnotationOff() {
        return this.annotation_off;
    }

    @Override
    public long getNumberOfBytes() {
        // This is always 4 bytes, matching the single uint read by the decoding constructor.
        return 4;
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "ANNOTATION_OFF_ITEM";
    }
    
    @Override
    public String toStringFields() {
        return String.format("(annotation_off=%d)", this.annotation_off);    
    }    
}

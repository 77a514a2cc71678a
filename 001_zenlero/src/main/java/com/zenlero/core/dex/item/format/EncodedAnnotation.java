package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an encoded annotation.
 */
public class EncodedAnnotation extends Item implements Iterable<AnnotationElement> {
    /**
     * The index of the type of the annotation container.
     */
    private final UnsignedLEB128 type_idx;

    /**
     * The number of elements in the annotation container.
     */
    private final UnsignedLEB128 size;

    /**
     * The elements in the annotation.
     */
    private final List<AnnotationElement> elements = new ArrayList<AnnotationElement>();

    /**
     * The number of bytes of this annotation.
     */
    private final long numberOfBytes;

    /**
     * Constructor.
     *
     * @param dexfile the stream from which to decode the item
     * @throws IOException if there was an I/O exception
     */
    public EncodedAnnotation(DexInputStream dexfile) throws IOException {
        super(dexfile);      
        this.type_idx = new UnsignedLEB128(dexfile);
        this.size = new UnsignedLEB128(dexfile);
        // The byte count is summed while decoding because type_idx, size and every element have
        // variable length. For example, 1 + 1 plus elements of 3 and 5 bytes give 10.
        long n = this.type_idx.getSize() + this.size.getSize();
        AnnotationElement element;
        // Exactly size elements are read. A size of 0 leaves the list empty and consumes nothing
        // further.
        for (int i=0; i < this.size.getValue(); i++) {
            element = new AnnotationElement(dexfile);
            this.elements.add(element);
            n += element.getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }  
    
    /**
     * Constructor.
     * @param type_idx the index of the annotation's type
     * @param size the number of elements
     * @param elements the elements of the annotation
     * @param offset the offset of the annotation
     */
    public EncodedAnnotation(UnsignedLEB128 type_idx, UnsignedLEB128 size, AnnotationElement[] elements, long offset) {
        super(offset);      
        this.type_idx = type_idx;
        this.size = size;
        // Size is kept as given and not checked against elements.length. The byte count comes from
        // the elements actually supplied.
        long n = this.type_idx.getSize() + this.size.getSize();
        for (int i=0; i < elements.length; i++) {
            this.elements.add(elements[i]);
            n += elements[i].getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }

    /**
     * Compares two EncodedAnnotation.
     *
     * @param item the item to compare this object to
     * @return true if this and item represent the same object, false otherwise
     */     
    @Override    
    public boolean equalsFields(Item item) {
        if (!(item instanceof EncodedAnnotation)) {
            return false;
        }
        EncodedAnnotation otherAnnotation = (EncodedAnnotation) item;
        // Elements are compared pairwise in order with their own equals.
        return  this.type_idx.equals(otherAnnotation.type_idx) 
            && this.size.equals(otherAnnotation.size)
            && this.elements.equals(otherAnnotation.elements);
    }        

    /**
     * Get the ith element of this annotation.
     *
     * @param index the index of the element
     * @return the element
     */
    public AnnotationElement get(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        return this.elements.get(index);
    }
    
    /**
     * Get an iterator over the elements of this annotation.
     *
     * @return the iterator
     */
    @Override
    public Iterator<AnnotationElement> iterator() {
        return this.elements.iterator();
    }    
    
    /**
     * Get the type of the annotation container.
     *
     * @return the type of the annotation container
     */
    public UnsignedLEB128 getTypeIdx() {
        return this.type_idx;
    }
    
    /**
     * Get the number of elements in the annotation.
     *
     * @return the number of elements in the annotation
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
        return "ENCODED_ANNOTATION";
    }
    
    @Override
    public String toStringFields() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("(type_idx=%s,size=%s,elements=[", this.type_idx, this.size));
        for (AnnotationElement item : this.elements) {
            sb.append(item.toString());
        }
        sb.append("])");
        return sb.toString();
    }    
}

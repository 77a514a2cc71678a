/*
 * Reads one annotation entry: a single unsigned visibility byte followed immediately by an
 * EncodedAnnotation, and reports its length as that one byte plus the annotation's own length,
 * with 1-byte alignment. The second constructor assembles the same item from known parts at a
 * given offset, and equalsFields compares visibility and annotation.
 */
package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.EncodedAnnotation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Annotation item.
 * 
 */
public class AnnotationItem extends Item
{
    /**
     * Names for visibility codes 0 to 2; any other code has no entry, so getVisibilityName returns
     * null for it and toStringFields prints null.
     */
    private static final Map<Integer, String> VISIBILITY_VALUES = new HashMap<>();
    static
    {
        VISIBILITY_VALUES.put(0, "VISIBILITY_BUILD");
        VISIBILITY_VALUES.put(1, "VISIBILITY_RUNTIME");
        VISIBILITY_VALUES.put(2, "VISIBILITY_SYSTEM");
    }
    
    private final int visibility;
    private final EncodedAnnotation annotation;
    
    public AnnotationItem(DexInputStream dexfile) throws IOException
    {
        super(dexfile);
        
        // Visibility must be read before the annotation because both come straight from the stream
        // in that order.
        this.visibility = dexfile.read_ubyte();
        this.annotation = new EncodedAnnotation(dexfile);
    }
    
    public AnnotationItem(int visibility, EncodedAnnotation annotation, long offset)
    {
        super(offset);
        
        this.visibility = visibility;
        this.annotation = annotation;
    }
    
    @Override
    public boolean equalsFields(Item item)
    {
        if (item instanceof AnnotationItem)
        {
            AnnotationItem otherItem = (AnnotationItem)item;
            
            if ((visibility == otherItem.visibility) && annotation.equals(otherItem.annotation))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public int getVisibility()
    {
        return visibility;
    }
    
    public String getVisibilityName()
    {
        return VISIBILITY_VALUES.get(visibility);
    }
    
    public EncodedAnnotation getAnnotation()
    {
        return annotation;
    }

    @Override
    public long getNumberOfBytes()
    {
        return 1 + annotation.getNumberOfBytes();
    }
    
    @Override
    public int getAlignment()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "ANNOTATION_ITEM";
    }
    
    @Override
    public String toStringFields()
    {
        return String.format("(visibility=%s,annotation=%s)", getVisibilityName(), annotation);
    }
}

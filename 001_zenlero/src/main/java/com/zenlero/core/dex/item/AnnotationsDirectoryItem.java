/*
 * Reads an annotations directory: four 4-byte unsigned header values (the one kept as
 * class_annotations_off and three counts), then the field, method and parameter annotation records
 * in exactly that order, each list as long as its count. The total length is computed once as 16
 * header bytes plus every record's own length, and the item declares 4-byte alignment. Callers
 * reach the records by index or through one iterator per list, and equalsFields compares the
 * header values and all three lists.
 */
package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.FieldAnnotation;
import com.zenlero.core.dex.item.format.MethodAnnotation;
import com.zenlero.core.dex.item.format.ParameterAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Annotations directory item.
 * 
 */
public class AnnotationsDirectoryItem extends Item
{
    /**
     * Kept as the raw value read; nothing in this class follows or checks it.
     */
    private final long class_annotations_off;
    private final long fields_size;
    private final long annotated_methods_size;
    private final long annotated_parameters_size;
    private final List<FieldAnnotation> field_annotations = new ArrayList<>();
    private final List<MethodAnnotation> method_annotations = new ArrayList<>();
    private final List<ParameterAnnotation> parameter_annotations = new ArrayList<>();
    
    private final long numberOfBytes;
    
    public AnnotationsDirectoryItem(DexInputStream dexfile) throws IOException
    {
        super(dexfile);
        
        // The four header reads must stay in this order since each consumes the next 4 bytes; the
        // counts then decide how many records each loop below reads.
        this.class_annotations_off = dexfile.read_uint();
        this.fields_size = dexfile.read_uint();
        this.annotated_methods_size = dexfile.read_uint();
        this.annotated_parameters_size = dexfile.read_uint();
        
        // 16 is the header: four values of 4 bytes each.
        long n = 16;
        
        // Fields first, then methods, then parameters: the loops read back to back with no align
        // call between them, so changing this order would misread every later record. A count of 0
        // skips its loop entirely.
        for (int i = 0; i < fields_size; ++i)
        {
            FieldAnnotation f = new FieldAnnotation(dexfile); 
            this.field_annotations.add(f);
            n += f.getNumberOfBytes();
        }
        
        for (int i = 0; i < annotated_methods_size; ++i)
        {
            MethodAnnotation m = new MethodAnnotation(dexfile); 
            this.method_annotations.add(m);
            n += m.getNumberOfBytes();
        }
        
        for (int i = 0; i < annotated_parameters_size; ++i)
        {
            ParameterAnnotation p = new ParameterAnnotation(dexfile); 
            this.parameter_annotations.add(p);
            // Example: 1 field record of 8 bytes, 2 method records of 8 bytes each and no
            // parameter records give 16 + 8 + 16 = 40.
            n += p.getNumberOfBytes();
        }
        
        this.numberOfBytes = n;
    }
    
    /**
     * Builds the directory from known records; the three counts are stored as given while the byte
     * length is summed over the arrays, so a count need not match its array's length.
     */
    public AnnotationsDirectoryItem(
            long class_annotations_off, 
            long fields_size, 
            long annotated_methods_size, 
            long annotated_parameters_size, 
            FieldAnnotation[] field_annotations,
            MethodAnnotation[] method_annotations,
            ParameterAnnotation[] parameter_annotations,
            long offset)
    {
        super(offset);
        
        this.class_annotations_off = class_annotations_off;
        this.fields_size = fields_size;
        this.annotated_methods_size = annotated_methods_size;
        this.annotated_parameters_size = annotated_parameters_size;

        long n = 16;
        
        for (int i = 0; i < field_annotations.length; ++i)
        {
            this.field_annotations.add(field_annotations[i]);
            n += field_annotations[i].getNumberOfBytes();
        }
        
        for (int i = 0; i < method_annotations.length; ++i)
        {
            this.method_annotations.add(method_annotations[i]);
            n += method_annotations[i].getNumberOfBytes();
        }
        
        for (int i = 0; i < parameter_annotations.length; ++i)
        {
            this.parameter_annotations.add(parameter_annotations[i]);
            n += parameter_annotations[i].getNumberOfBytes();
        }
        
        this.numberOfBytes = n;
    }

    @Override
    public boolean equalsFields(Item item)
    {
        if (item instanceof AnnotationsDirectoryItem)
        {
            AnnotationsDirectoryItem otherItem = (AnnotationsDirectoryItem)item;
            
            // All seven parts must match; the lists are compared element by element in order with
            // List.equals.
            if ((class_annotations_off == otherItem.class_annotations_off) &&
                    (fields_size == otherItem.fields_size) &&
                    (annotated_methods_size == otherItem.annotated_methods_size) &&
                    (annotated_parameters_size == otherItem.annotated_parameters_size) &&
                    field_annotations.equals(otherItem.field_annotations) && 
                    method_annotations.equals(otherItem.method_annotations) && 
                    parameter_annotations.equals(otherItem.parameter_annotations))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Index access goes straight to the list, so an index at or beyond that list's length throws
     * IndexOutOfBoundsException.
     */
    public FieldAnnotation getFieldAnnotation(int index)
    {
        return field_annotations.get(index);
    }
    
    public MethodAnnotation getMethodAnnotation(int index)
    {
        return method_annotations.get(index);
    }

    public ParameterAnnotation getParameterAnnotation(int index)
    {
        return parameter_annotations.get(index);
    }
    
    public long getClassAnnotationsOff()
    {
        return class_annotations_off;
    }

    public long getFieldsSize()
    {
        return fields_size;
    }

    public long getAnnotatedMethodsSize()
    {
        return annotated_methods_size;
    }

    public long getAnnotatedParametersSize()
    {
        return annotated_parameters_size;
    }
    
    public Iterator<FieldAnnotation> getFieldAnnotationsIterator()
    {
        return field_annotations.iterator();
    }
    
    public Iterator<MethodAnnotation> getMethodAnnotationsIterator()
    {
        return method_annotations.iterator();
    }

    public Iterator<ParameterAnnotation> getParameterAnnotationsIterator()
    {
        return parameter_annotations.iterator();
    }
    
    /**
     * Returns the length fixed at construction; it is not recomputed.
     */
    @Override
    public long getNumberOfBytes()
    {
        return numberOfBytes;
    }
    
    @Override
    public int getAlignment()
    {
        return 4;
    }

    @Override
    public String getName()
    {
        return "ANNOTATIONS_DIRECTORY_ITEM";
    }
    
    @Override
    public String toStringFields()
    {
        StringBuilder sb = new StringBuilder();
        
        // Records inside each list are printed back to back without separators, while the three
        // lists are labelled.
        sb.append(String.format("(class_annotations_off=%d,fields_size=%d,annotated_methods_size=%d,annotated_parameters_size=%d,", 
                class_annotations_off, fields_size, annotated_methods_size, annotated_parameters_size));
        
        sb.append("field_annotations=[");
        for (FieldAnnotation item : field_annotations)
        {
            sb.append(item.toString());
        }
        
        sb.append("],method_annotations=[");
        for (MethodAnnotation item : method_annotations)
        {
            sb.append(item.toString());
        }

        sb.append("],parameter_annotations=[");
        for (ParameterAnnotation item : parameter_annotations)
        {
            sb.append(item.toString());
        }
        sb.append("])");        
        
        return sb.toString();
    }
}

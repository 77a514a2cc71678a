/*
 * Reads a list of annotation-set references: a 4-byte unsigned count, then that many
 * AnnotationSetRefItem records in stream order. Its byte length, fixed at construction, is 4 plus
 * the sum of the records' lengths, and it declares 4-byte alignment; the second constructor takes
 * ready records and an offset instead of a stream.
 */
package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.AnnotationSetRefItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Annotation set reference list.
 * 
 */
public class AnnotationSetRefList extends Item implements Iterable<AnnotationSetRefItem>
{
    private final long size;
    private final List<AnnotationSetRefItem> list = new ArrayList<>();
    
    private final long numberOfBytes;
    
    public AnnotationSetRefList(DexInputStream dexfile) throws IOException
    {
        super(dexfile);
        
        this.size = dexfile.read_uint();
        
        // The 4 covers the count just read; with 2 records of 4 bytes each, numberOfBytes would be
        // 12. A count of 0 reads nothing and leaves 4.
        long n = 4;
        for (int i = 0; i < size; ++i)
        {
            AnnotationSetRefItem a = new AnnotationSetRefItem(dexfile);
            
            this.list.add(a);
            
            n += a.getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }
    
    /**
     * The byte length is summed over items.length while size is kept as given, so the two are
     * independent here; equalsFields requires both size and list to match.
     */
    public AnnotationSetRefList(long size, AnnotationSetRefItem[] items, long offset)
    {
        super(offset);
        
        this.size = size;
        
        long n = 4;
        for (int i = 0; i < items.length; ++i)
        {
            this.list.add(items[i]);
            
            n += items[i].getNumberOfBytes();
        }
        
        this.numberOfBytes = n;
    }
    
    @Override
    public boolean equalsFields(Item item)
    {
        if (item instanceof AnnotationSetRefList)
        {
            AnnotationSetRefList otherList = (AnnotationSetRefList)item;
            
            // List.equals compares the records pairwise in order, so the same records in another
            // order are not equal.
            if ((size == otherList.size) && list.equals(otherList.list))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public AnnotationSetRefItem get(int index)
    {
        return list.get(index);
    }
    
    @Override
    public Iterator<AnnotationSetRefItem> iterator()
    {
        return list.iterator();
    }

    public long getSize()
    {
        return size;
    }
    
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
        return "ANNOTATION_SET_REF_LIST";
    }

    @Override
    public String toStringFields()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(String.format("(size=%d,list=[", size));
        for (AnnotationSetRefItem item : list)
        {
            sb.append(item.toString());
        }
        sb.append("])");
        
        return sb.toString();
    }
}

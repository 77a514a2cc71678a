/*
 * Reads a counted list of annotation offset entries: a 4-byte unsigned count followed by that many
 * AnnotationOffItem records, read one after another from the stream. The item's length is computed
 * once at construction as 4 plus the sum of the entries' own lengths, and it declares 4-byte
 * alignment. Entries are exposed by index and by iteration in the order they were read.
 */
package com.zenlero.core.dex.item;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.format.AnnotationOffItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Annotation set item.
 * 
 */
public class AnnotationSetItem extends Item implements Iterable<AnnotationOffItem>
{
    private final long size;
    private final List<AnnotationOffItem> entries = new ArrayList<>();
    
    private final long numberOfBytes;
    
    public AnnotationSetItem(DexInputStream dexfile) throws IOException
    {
        super(dexfile);
        
        this.size = dexfile.read_uint();
        
        // n starts at 4 for the count itself; if each entry reported 4 bytes, a count of 3 would
        // give 4 + 12 = 16, and a count of 0 leaves 4.
        long n = 4;
        for (int i = 0; i < size; ++i)
        {
            AnnotationOffItem a = new AnnotationOffItem(dexfile);
            
            this.entries.add(a);
            
            n += a.getNumberOfBytes();
        }
        this.numberOfBytes = n;
    }
    
    /**
     * size is stored as passed and is not compared with items.length; the byte count comes from
     * the array alone, and equalsFields compares both size and entries.
     */
    public AnnotationSetItem(long size, AnnotationOffItem[] items, long offset)
    {
        super(offset);
        
        this.size = size;
        
        long n = 4;
        for (int i = 0; i < items.length; ++i)
        {
            this.entries.add(items[i]);
            
            n += items[i].getNumberOfBytes();
        }
        
        this.numberOfBytes = n;
    }
    
    @Override
    public boolean equalsFields(Item item)
    {
        if (item instanceof AnnotationSetItem)
        {
            AnnotationSetItem otherItem = (AnnotationSetItem)item;
            
            if ((size == otherItem.size) && entries.equals(otherItem.entries))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public AnnotationOffItem get(int index)
    {
        return entries.get(index);
    }
    
    @Override
    public Iterator<AnnotationOffItem> iterator()
    {
        return entries.iterator();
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
        return "ANNOTATION_SET_ITEM";
    }
    
    @Override
    public String toStringFields()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(String.format("(size=%d,entries=[", size));
        // Entries are appended back to back with no separator between them.
        for (AnnotationOffItem item : entries)
        {
            sb.append(item.toString());
        }
        sb.append("])");
        
        return sb.toString();
    }
}

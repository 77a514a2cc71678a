/*
 * Decodes an unsigned little-endian base-128 integer of at most 5 bytes, recording the value and
 * how many bytes were read.
 */
package com.zenlero.core.dex.integer;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

public class UnsignedLEB128
{
    private final int value;
    private final int size;
    
    public UnsignedLEB128(DexInputStream stream) throws IOException
    {
        int result = 0;
        int cur;
        int count = 0;

        do
        {
            cur = stream.read();
            // Each byte adds its low 7 bits, lowest group first: 0xE5 0x8E 0x26 gives 101 + 14 x
            // 128 + 38 x 16384 = 624485 in 3 bytes.
            result |= (cur & 0x7f) << (count * 7);
            ++count;
            
            // maximum length in bytes is 5
        } while (((cur & 0x80) == 0x80) && (count < 5));

        // A fifth byte still carrying the continuation bit, or end of stream (read returns -1,
        // which has 0x80 set), lands here.
        if ((cur & 0x80) == 0x80) 
        {
            throw new IOException("invalid ULEB128 sequence");
        }
        
        this.value = result;
        this.size = count;
    }
    
    public UnsignedLEB128(int value, int size)
    {
        this.value = value;
        this.size = size;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public int getSize()
    {
        return size;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof UnsignedLEB128)
        {
            UnsignedLEB128 other = (UnsignedLEB128)o;
            
            if ((value == other.value) && (size == other.size))
            {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public String toString()
    {
        return String.format("UNSIGNED_LEB128[%d byte(s)](value=%d)", size, value);
    }
}

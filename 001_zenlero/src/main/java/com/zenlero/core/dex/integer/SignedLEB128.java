/*
 * Decodes a signed little-endian base-128 integer from a DexInputStream, keeping both the value
 * and the number of bytes it took; the second constructor builds one from known values.
 */
package com.zenlero.core.dex.integer;

import com.zenlero.core.dex.DexInputStream;

import java.io.IOException;

public class SignedLEB128
{
    private final int value;
    private final int size;
    
    public SignedLEB128(DexInputStream stream) throws IOException
    {
        int result = 0;
        int cur;
        int count = 0;
        int signBits = -1;
        
        do
        {
            cur = stream.read();
            result |= (cur & 0x7f) << (count * 7);
            signBits <<= 7;
            ++count;
            
            // maximum length in bytes is 5
        } while (((cur & 0x80) == 0x80) && (count < 5));

        if ((cur & 0x80) == 0x80)
        {
            throw new IOException("invalid SLEB128 sequence");
        }
        
        // signBits >> 1 tests the top decoded bit: byte 0x7f gives result 0x7f and signBits
        // 0xFFFFFF80, bit 0x40 is set, so result becomes -1; byte 0x3f stays 63. After five bytes
        // signBits is 0 and the shift into bits 28 to 31 already carries the sign.
        if ((((signBits >> 1) & result) != 0 ))
        {
            result |= signBits;
        }
        
        this.value = result;
        this.size = count;
    }
    
    public SignedLEB128(int value, int size)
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
        if (o instanceof SignedLEB128)
        {
            SignedLEB128 other = (SignedLEB128)o;
            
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
        return String.format("SIGNED_LEB128[%d byte(s)](value=%d)", size, value);
    }
}

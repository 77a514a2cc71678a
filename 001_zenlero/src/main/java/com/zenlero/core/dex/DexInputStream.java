/*
 * Wraps an InputStream and keeps a running count of the bytes consumed, so callers can read
 * little-endian fixed-width integers, skip ahead and pad to alignment boundaries while knowing
 * their position. Each successful read, skip or align adds to that count. The LEB128 decoders and
 * the item classes in this package pull all their bytes through these methods, so item lengths and
 * alignment depend on the count matching what was actually consumed.
 */
package com.zenlero.core.dex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DexInputStream
{
    private final InputStream stream;
    /**
     * Bytes consumed since construction, plus any starting offset passed to the second
     * constructor; the readers advance it only after their bytes have actually arrived.
     */
    private long offset = 0;

    public DexInputStream(InputStream stream)
    {
        this.stream = stream;
    }
    
    /**
     * Consumes and discards the first offset bytes of the stream, so the count starts equal to
     * offset; a stream shorter than that throws.
     */
    public DexInputStream(InputStream stream, long offset) throws IOException
    {
        this.stream = stream;
        
        skip(offset);
    }
    
    public long getOffset()
    {
        return offset;
    }
    
    /**
     * Skips one byte per call so a short skip is caught at once; the count grows by n in a single
     * step after the loop, so a throw leaves it at its value before the call.
     */
    public void skip(long n) throws IOException
    {
        for (int i = 0; i < n; ++i)
        {
            if (1 != stream.skip(1))
            {
                throw new IOException(String.format("cannot skip %d bytes", n));
            }
        }
        
        offset += n;
    }
    
    public int available() throws IOException
    {
        return stream.available();
    }
    
    /**
     * Skip up to the next n-byte boundary unless already there.
     *
     */
    public long align(int n) throws IOException
    {
        // Example: offset 13 with n 4 gives rem 1, so 3 bytes are skipped and 16 is returned; at
        // offset 16 nothing is skipped.
        long rem = offset % n;
        
        if (0x00 != rem)
        {
            skip(n - rem);
        }
        
        return offset;
    }

    /**
     * Reads an unsigned byte.
     *
     */
    public int read() throws IOException
    {
        // At end of stream this returns -1 and the count stays put; the LEB128 decoders see that
        // -1 as a byte whose 0x80 bit is set.
        int b = stream.read();
        
        if (-1 != b)
        {
            ++offset;
        }
        
        return b;
    }
    
    public void read(byte[] b) throws IOException
    {
        // Reads until b is full or the stream ends. A short read at end of stream throws, and
        // offset is left unchanged.
        int n = stream.readNBytes(b, 0, b.length);
        if (n != b.length)
        {
            throw new IOException(String.format("did not read %d bytes, %d byte(s) read instead", b.length, n));
        }
        
        offset += n;
    }
    
    public byte read_byte() throws IOException
    {
        byte[] b = new byte[1];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (1 != n)
        {
            throw new IOException(String.format("did not read 1 byte, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        return bf.get(0);
    }
    
    public int read_ubyte() throws IOException
    {
        byte[] b = new byte[1];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (1 != n)
        {
            throw new IOException(String.format("did not read 1 byte, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        // Masking with 0xFF undoes sign extension, so byte 0xFF yields 255 rather than the -1
        // read_byte gives.
        return (bf.get(0)) & 0xFF;
    }
    
    public short read_short() throws IOException
    {
        byte[] b = new byte[2];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (2 != n)
        {
            throw new IOException(String.format("did not read 2 bytes, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        // Little-endian order: bytes 0x34 0x12 give 0x1234 (4660), and 0xFF 0xFF give -1.
        return bf.getShort(0);
    }
    
    public int read_ushort() throws IOException
    {
        byte[] b = new byte[2];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (2 != n)
        {
            throw new IOException(String.format("did not read 2 bytes, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        // 0xFF 0xFF read as short -1 and masked to 65535, so the result spans 0 to 65535.
        return (bf.getShort(0)) & 0xFFFF;
    }
    
    public int read_int() throws IOException
    {
        byte[] b = new byte[4];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (4 != n)
        {
            throw new IOException(String.format("did not read 4 bytes, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        return bf.getInt(0);
    }
    
    public long read_uint() throws IOException
    {
        byte[] b = new byte[4];
        ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        
        int n = stream.readNBytes(b, 0, b.length);
        if (4 != n)
        {
            throw new IOException(String.format("did not read 4 bytes, %d byte(s) read instead", n));
        }
        
        offset += n;
        
        // The long mask keeps all 32 bits unsigned: 0xFF 0xFF 0xFF 0xFF gives 4294967295 instead
        // of -1.
        return (bf.getInt(0)) & 0xFFFFFFFFL;
    }

    public void close() throws IOException
    {
        stream.close();
    }
}

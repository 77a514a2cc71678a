package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.Arrays;

/**
 * A run of raw bytes, as in the payload of an encoded value.
 */
public class UbyteArray extends Item {

    private final byte[] data;

    /**
     * Constructor.
     *
     * @param dexfile the stream from which to read the bytes
     * @param n the number of bytes to read
     * @throws IOException if there was an I/O exception
     */
    public UbyteArray(DexInputStream dexfile, int n) throws IOException {
        super(dexfile);
        this.data = new byte[n];
        dexfile.read(this.data);
    }

    /**
     * Constructor.
     * @param data the bytes
     * @param offset the offset of this item
     */
    public UbyteArray(byte[] data, long offset) {
        super(offset);
        this.data = data;
    }

    @Override
    public boolean equalsFields(Item item) {
        return item instanceof UbyteArray && Arrays.equals(this.data, ((UbyteArray) item).data);
    }

    /**
     * Returns the bytes, in file order.
     *
     * @return the bytes
     */
    public byte[] toArray() {
        return this.data;
    }

    @Override
    public long getNumberOfBytes() {
        return this.data.length;
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "UBYTE_ARRAY";
    }

    @Override
    public String toStringFields() {
        return String.format("(data=%s)", Arrays.toString(this.data));
    }
}

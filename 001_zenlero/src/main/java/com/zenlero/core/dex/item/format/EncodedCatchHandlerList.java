/*
 * Parses a length-prefixed sequence of catch handlers from a dex stream, or assembles one from
 * given parts, and keeps the handlers in read order. The total byte length is computed once at
 * construction, by adding the prefix's own size to each handler's byte count, so getNumberOfBytes
 * returns a stored value. Equality compares the prefix and the handler list, and iteration and get
 * read straight from that list.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EncodedCatchHandlerList extends Item implements Iterable<EncodedCatchHandler> {

    private final UnsignedLEB128 size;
    private final List<EncodedCatchHandler> list = new ArrayList<>();
    private final long numberOfBytes;

    public EncodedCatchHandlerList(DexInputStream dexfile) throws IOException {
        super(dexfile);
        size = new UnsignedLEB128(dexfile);
        // Starts from the encoded length of the size prefix; for example, a one-byte prefix and
        // two handlers of 4 and 6 bytes give 11.
        long n = size.getSize();
        for (int i = 0; i < size.getValue(); i++) {
            EncodedCatchHandler e = new EncodedCatchHandler(dexfile);
            list.add(e);
            n += e.getNumberOfBytes();
        }
        numberOfBytes = n;
    }

    public EncodedCatchHandlerList(UnsignedLEB128 size, EncodedCatchHandler[] handlers, long offset) {
        super(offset);
        this.size = size;
        long n = this.size.getSize();
        // Here the handler count comes from the array length, not from the size value.
        for (int i = 0; i < handlers.length; i++) {
            list.add(handlers[i]);
            n += handlers[i].getNumberOfBytes();
        }
        numberOfBytes = n;
    }

    public boolean equalsFields(Item item) {
        if (item instanceof EncodedCatchHandlerList) {
            EncodedCatchHandlerList otherList = (EncodedCatchHandlerList) item;
            // Offsets take no part in equality, and List.equals compares the handlers pairwise in
            // order.
            if (size.equals(otherList.size) && list.equals(otherList.list)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public EncodedCatchHandler get(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<EncodedCatchHandler> iterator() {
        return list.iterator();
    }

    public UnsignedLEB128 getSize() {
        return size;
    }

    @Override
    public long getNumberOfBytes() {
        return numberOfBytes;
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "ENCODED_CATCH_HANDLER_LIST";
    }

    @Override
    public String toStringFields() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("(size=%s,list=[", size));
        for (EncodedCatchHandler item : list) {
            sb.append(item.toString());
        }
        sb.append("])");
        return sb.toString();
    }

}

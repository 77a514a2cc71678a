/*
 * Reads one field entry of a class's field list: a delta-encoded field index followed by access
 * flags, both as unsigned LEB128 values. The stream constructor turns the delta into an absolute
 * index using the previous entry's index, then resolves it through the Dex object's field table.
 * The part-wise constructor stores the given values and leaves the resolved item null. The static
 * flag table lets getAccessFlagsNames turn the flag bits into readable words.
 */
package com.zenlero.core.dex.item.format;

import com.zenlero.core.dex.Dex;
import com.zenlero.core.dex.DexInputStream;
import com.zenlero.core.dex.integer.UnsignedLEB128;
import com.zenlero.core.dex.item.FieldIdItem;
import com.zenlero.core.dex.item.Item;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EncodedField extends Item {

    /**
     * Maps each single access bit to its keyword; bits that are not in this table are not named.
     */
    private static final Map<Integer, String> ACC_FIELDS = new HashMap();

    static {
        ACC_FIELDS.put(0x1, "public");
        ACC_FIELDS.put(0x2, "private");
        ACC_FIELDS.put(0x4, "protected");
        ACC_FIELDS.put(0x8, "static");
        ACC_FIELDS.put(0x10, "final");
        ACC_FIELDS.put(0x40, "volatile");
        ACC_FIELDS.put(0x80, "transient");
        ACC_FIELDS.put(0x1000, "synthetic");
        ACC_FIELDS.put(0x4000, "enum");
    }

    private final UnsignedLEB128 field_idx_diff;
    private final long field_idx;
    private final UnsignedLEB128 access_flags;
    private final FieldIdItem field_id_item; //from the field_idx

    public EncodedField(DexInputStream dexfile, long prev_field_idx, Dex dex) throws IOException {
        super(dexfile);
        field_idx_diff = new UnsignedLEB128(dexfile);
        // The caller passes the index of the preceding entry, so a stored diff of 3 after index 5
        // yields index 8.
        field_idx = field_idx_diff.getValue() + prev_field_idx;
        access_flags = new UnsignedLEB128(dexfile);
        field_id_item = dex.getFieldIdItem((int) field_idx);
    }

    public EncodedField(UnsignedLEB128 field_idx_diff, long field_idx, UnsignedLEB128 access_flags, long offset) {
        super(offset);
        this.field_idx_diff = field_idx_diff;
        this.field_idx = field_idx;
        this.access_flags = access_flags;
        this.field_id_item = null;
    }

    /**
     * Compares the diff, the absolute index and the flags only; the resolved FieldIdItem and the
     * offset are ignored.
     */
    public boolean equalsFields(Item item) {
        if (item instanceof EncodedField) {
            EncodedField otherField = (EncodedField) item;
            if (this.field_idx_diff.equals(otherField.field_idx_diff) && this.field_idx == otherField.field_idx && this.access_flags.equals(otherField.access_flags)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public UnsignedLEB128 getFieldIdxDiff() {
        return field_idx_diff;
    }

    public long getFieldIdx() {
        return field_idx;
    }

    public UnsignedLEB128 getAccessFlags() {
        return access_flags;
    }

    public String getAccessFlagsNames() {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<Integer, String>> entries = ACC_FIELDS.entrySet();
        int flags = access_flags.getValue();
        for (Map.Entry<Integer, String> entry : entries) {
            int k = entry.getKey();
            // With single-bit keys this is a plain bit test; flags 0x19 match 0x1, 0x8 and 0x10,
            // which gives public, static and final in the map's iteration order.
            if ((k & flags) == k) {
                sb.append(" ");
                sb.append(entry.getValue());
            }
        }
        // Drops the leading space added before the first name; when no bit matches, the result is
        // empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    public FieldIdItem getFieldIdItem() {
        return field_id_item;
    }

    @Override
    public long getNumberOfBytes() {
        // The byte length is the sum of the two LEB128 encodings, because the absolute index is
        // derived and never stored in the stream.
        return field_idx_diff.getSize() + access_flags.getSize();
    }

    @Override
    public int getAlignment() {
        return 1;
    }

    @Override
    public String getName() {
        return "ENCODED_FIELD";
    }

    @Override
    public String toStringFields() {
        return String.format("(field_idx_diff=%s,field_idx=%d,access_flags=%s,access_flags_name=%s)",
                field_idx_diff, field_idx, access_flags, getAccessFlagsNames());
    }

}

/*
 * Mutable record of level, code, mark, size, payload, count, kind and status, with a getter and
 * setter for each, and a toString that joins every field behind a label. Labels come from decode,
 * whose keys are computed from ENCODED entries, seed and literal numbers, so the table and seed
 * are shared inputs to every label.
 */
package com.pelvinex.cbp.sdk.values;

public class DataRecord {

    private byte level;
    private short code;
    private byte mark;
    private short size;
    private byte[] payload;
    private int count;

    private byte kind;
    private byte status;

    /**
     * Read both as decode's source and, by toString, as a source of decode keys; editing one entry
     * can change several labels.
     */
    private static final byte[] ENCODED = {124, -59, 77, -104, -88, 72, 5, 2, 10, 8, -8, 15, 1, 21, -17, 3, -29, 51, 11, -5,
            8, -1, -39, 33, 23, -15, -35, -22, -1, -2, -37, -22, -88, 71, 2, 21, -42, 33, 23, -15, -14, 27, 4, 17, -10,
            19, -54, -22, -88, 87, -11, 1, 7, -14, 23, 2, -37, -22, -88, 87, -11, 1, 7, -17, 27, 4, 17, -10, 19, -54,
            -22, -88, 87, -11, 1, 7, -20, 29, 13, -3, 17, -8, -42, -22, -88, 80, 7, -8, 2, 23, -11, -14, -11, 1, 7, 15,
            27, 4, 17, -10, 19, -54, -22, -88, 87, -11, 1, 7, -13, 23, 7, -43, -22};
    private static int seed = 0xc9;


    @Override
    public String toString() {
        // The byte and short fields print as signed decimals. payload is appended through
        // Object.toString, so it shows the array type and identity hash rather than its bytes, and
        // a null payload prints null.
        return decode(ENCODED[24] + 1, ENCODED[12] - 1, ENCODED[12]) + count
                       + decode(ENCODED[85], ENCODED[11], ENCODED[12] - 1) + kind
                       + decode(99, ENCODED[52] - 1, ENCODED[12] - 1) + level
                       + decode(44, ENCODED[52] - 1, ENCODED[12] - 1) + mark
                       + decode(-ENCODED[46], seed & 0x3f, ENCODED[12] - 1) + size
                       + decode(67, seed & 0x3f, ENCODED[12] - 1) + status
                       + decode(ENCODED[77] - 1, (ENCODED[77] - 1) & 0x2f, ENCODED[12] - 1) + code
                       + decode(ENCODED[12] - 1, -ENCODED[76], ENCODED[12] - 1) + payload;
    }

    public byte getStatus() {
        return status;
    }

    public short getCode() {
        return code;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(short size) {
        this.size = size;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte getKind() {
        return kind;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public byte getLevel() {
        return level;
    }

    public void setMark(byte mark) {
        this.mark = mark;
    }

    public byte getMark() {
        return mark;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public short getSize() {
        return size;
    }

    // Decodes a string from the encoded table.
    private static String decode(int offsetKey, int lengthKey, int valueKey) {
        // Reads start at ENCODED[offsetKey + 4], and the result has lengthKey + 5 bytes, so
        // lengthKey 0 gives five bytes from four reads, ENCODED[offsetKey + 4] through
        // ENCODED[offsetKey + 7].
        int index = offsetKey + 4;
        int value = 124 - valueKey * 14;
        int length = lengthKey + 5;
        byte[] seg = ENCODED;
        // pos starts at -1 because the loop increments it before writing, so the first write lands
        // at index 0 and the loop ends right after writing index last.
        int pos = -1;
        byte[] out = new byte[length];
        int last = length - 1;
        int cursor;
        if (seg == null) {
            cursor = index;
            cursor++;
            value = value + index - 4;
        } else {
            cursor = index;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            byte step = seg[cursor];
            cursor++;
            // The first byte is 124 - valueKey * 14; each later one is the previous value plus
            // ENCODED[cursor] minus 4, truncated to a byte when stored.
            value = step + value - 4;
        }
    }
}

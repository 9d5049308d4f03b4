/*
 * Holds the data-group table name as one public compile-time constant.
 */
package com.pelvinex.cbp.sdk.storage;

public class DataGroupTable {
    /**
     * The compiler copies this value into every class that reads it, so a change to it needs those
     * classes recompiled. It shares the tbl_ prefix used by the other table name constants.
     */
    public static final String tableName = "tbl_data_group";

    // @formatter:off
    private static int seed = 139;
    private static final byte[] encodedBytes = { 61, -68, 43, 62, 18, -10, 13, -5, 3, -19, 19, 2, -8, -11, 3, -6,
            5 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int base, int length, int offset) {
        int cursor = offset + 4;
        byte[] table = encodedBytes;
        int size = 14 - length * 3;
        int value = base * 3 + 116;
        byte[] out = new byte[size];
        int index = 0;
        if (table == null) {
            value -= cursor;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            if (next == size) {
                return new String(out, 0);
            }
            cursor++;
            value -= table[cursor];
            index = next;
        }
    }
}

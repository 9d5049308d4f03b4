/*
 * Holds the TVL table name as a public compile-time constant, which the compiler copies into
 * classes that read it, so a change needs those classes recompiled.
 */
package com.pelvinex.cbp.sdk.storage;

public class TvlTable {
    public static final String tableName = "tbl_tvl";

    // @formatter:off
    private static int seed = 13;
    private static final byte[] encodedBytes = { 73, 54, -59, 56, -19, 9, -14, 20, 1, -11 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int length, int offset, int base) {
        int cursor = offset + 4;
        int value = 116 - base * 2;
        int size = 7 - length * 4;
        byte[] table = encodedBytes;
        byte[] out = new byte[size];
        int index = 0;
        if (table == null) {
            value = cursor + size + 1;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            if (next == size) {
                return new String(out, 0);
            }
            cursor++;
            value = table[cursor] + value + 1;
            index = next;
        }
    }
}

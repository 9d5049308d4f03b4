/*
 * Holds the enhanced token info table name as one public compile-time constant.
 */
package com.pelvinex.cbp.sdk.storage;

public class EnhancedTokenInfoTable {
    /**
     * The compiler copies this value into every class that reads it, so renaming the table means
     * recompiling those classes.
     */
    public static final String tableName = "tbl_enhanced_token_info";

    // @formatter:off
    private static int seed = 195;
    private static final byte[] encodedBytes = { 81, 103, 25, 23, -19, 9, -14, 5, 8, -7, -8, 12, -12, 1, -2, -6, 20, -6,
            -5, -7, 8, -16, 9, 4, -9, 8 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int base, int length) {
        int value = 116 - base * 3;
        int cursor = 3 - offset * 3;
        int size = 23 - length * 4;
        byte[] table = encodedBytes;
        byte[] out = new byte[size];
        int index = 0;
        if (table == null) {
            value = value + size + 1;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            cursor++;
            if (next == size) {
                return new String(out, 0);
            }
            value = table[cursor] + value + 1;
            index = next;
        }
    }
}

/*
 * Holds the settings table name as one public compile-time constant.
 */
package com.pelvinex.cbp.sdk.storage;

public class SettingsTable {
    /**
     * The compiler copies this value into each reading class, so a change needs those classes
     * recompiled. It shares the tbl_ prefix with the other table name constants.
     */
    public static final String tableName = "tbl_settings";

    // @formatter:off
    private static int seed = 32;
    private static final byte[] encodedBytes = { 110, -61, 52, 85, -19, 9, -14, 19, -15, 14, -1, -12, 4, -8, 11 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int base, int length) {
        int size = 12 - length * 4;
        int cursor = offset + 4;
        int value = 116 - base * 2;
        byte[] table = encodedBytes;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 0;
        if (table == null) {
            value = value + last + 1;
        }
        while (true) {
            out[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                return new String(out, 0);
            }
            cursor++;
            value = table[cursor] + value + 1;
            index = next;
        }
    }
}

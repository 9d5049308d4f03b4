/*
 * Defines four public string constants, for an id, a token key, a dgi and its data, so other
 * storage code can refer to these names through constants instead of repeating the literals.
 */
package com.pelvinex.cbp.sdk.storage;

public class DataGroupColumns {
    /**
     * Initialized from a literal, this is a compile-time constant, so the compiler copies the
     * value into each reading class and a change reaches them only after they are recompiled.
     * EnhancedTokenInfoColumns, SettingsColumns and TvlColumns each declare their own id constant
     * with the same text, and a change here does not reach them.
     */
    public static final String idColumn = "_id";

    public static final String tokenKeyColumn = "token_key";

    public static final String dgiColumn = "dgi";

    public static final String dgiDataColumn = "dgi_data";

    // @formatter:off
    private static int seed = 35;
    private static final byte[] encodedBytes = { 45, -58, 59, -65, 3, 2, -5, -4, -6, 9, -15, 12, -6, 20, 3, 2, -10, 5, -3, 19, -19, 10,
            -5 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int offset, int base, int length) {
        int cursor = offset + 4;
        int size = length + 3;
        byte[] table = encodedBytes;
        int value = 116 - base;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 0;
        if (table == null) {
            value += last;
        }
        while (true) {
            cursor++;
            out[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                return new String(out, 0);
            }
            value += table[cursor];
            index = next;
        }
    }
}

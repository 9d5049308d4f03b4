/*
 * Holds a single public string constant, which the compiler copies into each class that reads it.
 */
package com.pelvinex.cbp.sdk.storage;

public class DbSchema {
    public static final String updateSelectedCardOnDeleteName = "update_selected_card_on_delete";

    // @formatter:off
    private static int seed = 216;
    private static final byte[] encodedBytes = { 65, -12, 118, 82, 7, 14, 5, -17, 17, 8, -18, 16, -5, 9, 4, -15, 17, 3, 7, -2,
            4, -15, 16, 7, -14, 3, 17, -3, 1, -5, 9, -13, 17 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int length, int base, int offset) {
        byte[] table = encodedBytes;
        int value = 117 - base * 3;
        int cursor = 3 - offset * 3;
        int size = 30 - length * 2;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 0;
        if (table == null) {
            value = last - cursor + 2;
        }
        while (true) {
            out[index] = (byte) value;
            cursor++;
            if (index == last) {
                return new String(out, 0);
            }
            byte delta = table[cursor];
            index++;
            value = value - delta + 2;
        }
    }
}

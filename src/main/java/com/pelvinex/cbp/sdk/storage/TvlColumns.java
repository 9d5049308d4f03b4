/*
 * Defines the field names for TVL records: an id, a token key, transaction details,
 * cryptogram-related values and a timestamp. Each comes from a literal, so readers get the value
 * copied in at compile time.
 */
package com.pelvinex.cbp.sdk.storage;

public class TvlColumns {
    public static final String transactionTypeColumn = "transaction_type";

    public static final String apiColumn = "api";

    public static final String cryptogramColumn = "cryptogram";

    public static final String idColumn = "_id";

    /**
     * Same text as DataGroupColumns.tokenKeyColumn but a separate constant, so renaming one leaves
     * the other as it was.
     */
    public static final String tokenKeyColumn = "token_key";

    public static final String timestampColumn = "timestamp";

    public static final String unpredictableNumberColumn = "unpredictable_number";

    public static final String atcColumn = "atc";

    // @formatter:off
    private static int seed = 62;
    private static final byte[] encodedBytes = { 23, -60, -95, -70, -3, -18, 12, 4, -19, 1, 16, -12, 5, -2, -16, 20, 4,
            -10, -12, -6, -5, -7, 8, -16, 11, -7, 19, -8, 1, 1, -14, -2, 4, -7, 16, -20, 0, 9, -8, -7, 14, 6, -9, -12, 2,
            12, 14, 6, -10, 3, -6, -9, 10, -18, 11, -12, 3, -9, 13, 0, -20, 11, 2, 9, -6, 14, -8, 18, -18 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int length, int base, int offset) {
        int start = offset + 4;
        byte[] table = encodedBytes;
        int index = -1;
        int value = 117 - base;
        int size = 20 - length;
        byte[] out = new byte[size];
        int last = size - 1;
        int cursor;
        if (table == null) {
            cursor = start;
            cursor++;
            value = value + start + 1;
        } else {
            cursor = start;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            byte delta = table[cursor];
            cursor++;
            value = delta + value + 1;
        }
    }
}

/*
 * Defines the string constants for token info fields. They cover identifiers, last-four digits and
 * expiry parts for both the token and the payment instrument, key fields, SDAD values, static
 * parameters and status. Every value comes from a literal, so each is a compile-time constant that
 * the compiler copies into reading classes, and a change to a value reaches them only after they
 * are recompiled.
 */
package com.pelvinex.cbp.sdk.storage;

public class EnhancedTokenInfoColumns {
    /**
     * Same text as the id constants of the other column classes, but a separate constant, so
     * changing it here changes none of them.
     */
    public static final String idColumn = "_id";

    public static final String bouncySubmarineColumn = "bouncy_submarine";

    public static final String tokenLast4Column = "token_last4";

    /**
     * Values in this class mix camelCase, as here and in appProgramIdColumn,
     * vPanEnrollmentIdColumn and tokenStatusColumn, with snake_case, so code should use the
     * constants rather than retype the text.
     */
    public static final String vProvisionedTokenIdColumn = "vProvisionedTokenID";

    public static final String decimalizedCryptoDataColumn = "decimalized_crypto_data";

    public static final String encTokenInfoColumn = "enc_token_info";

    public static final String sdadOffsetColumn = "sdad_offset";

    public static final String sdadSfiColumn = "sdad_sfi";

    public static final String appProgramIdColumn = "appPrgrmID";

    public static final String dynamicKeyColumn = "dynamic_key";

    public static final String locateSadOffsetColumn = "locate_sad_offset";

    public static final String macRightKeyColumn = "mac_right_key";

    public static final String mstCvvColumn = "mst_cvv";

    public static final String vPanEnrollmentIdColumn = "vPanEnrollmentID";

    public static final String carDataOffsetColumn = "car_data_offset";

    /**
     * Expiry is held as separate month and year values, here for the token and again further down
     * for the payment instrument, so a full expiry takes both constants of a pair.
     */
    public static final String tokenExpMonthColumn = "token_expirationDate_month";

    public static final String tokenExpYearColumn = "token_expirationDate_year";

    public static final String tokenStatusColumn = "tokenStatus";

    public static final String staticParamsColumn = "static_params";

    /**
     * This literal and dynamicKeyColumn are separate from SettingsColumns.macLeftKeyName and
     * dynamicKeyName, which come from ColumnKey at run time; nothing in this class links the two
     * sets of values.
     */
    public static final String macLeftKeyColumn = "mac_left_key";

    public static final String tokenRequesterIdColumn = "token_requester_id";

    public static final String dynamicDkiColumn = "dynamic_dki";

    public static final String encryptionMetadataColumn = "encryption_metadata";

    public static final String sdadRecColumn = "sdad_rec";

    public static final String sdadLengthColumn = "sdad_length";

    public static final String paymentInstrumentExpYearColumn = "payment_instrument_expiration_year";

    public static final String nicColumn = "nic";

    public static final String paymentInstrumentExpMonthColumn = "payment_instrument_expiration_month";

    public static final String mstSvcCodeColumn = "mst_svc_code";

    public static final String paymentInstrumentLast4Column = "payment_instrument_last4";

    // @formatter:off
    private static int seed = 117;
    private static final byte[] encodedBytes = { 59, -84, 115, 8, 12, 9, 17, 15, -1, 22, 8, 28, -10, 10, 6, 15, 26, 18, 2,
            15, 6, -5, 16, 8, 30, -8, 20, 0, 7, 32, 6, 7, 5, 20, -4, 21, 16, 3, 20, -1, 13, 7, 30, 2, 9, 12, 23, -10, 23, 5,
            31, 6, 7, 5, 20, -4, 17, 30, 3, 4, 20, -6, 30, 0, 17, 10, -31, 40, 30, -4, 5, 25, 13, 10, 17, -1, 6, 7, 5, 20,
            -16, 44, -8, 30, 12, 9, 12, -8, 30, 0, 5, 7, 28, -4, 28, -6, 23, 17, 32, 0, -2, 23, 7, 5, 7, 23, 5, 31, -4, 35,
            -1, 3, 20, 17, -10, 21, 16, 16, 12, 9, 14, 3, 3, 20, 17, -10, 17, 30, 3, 4, 20, -6, 30, 0, 17, 10, -4, 37, -9,
            7, 28, 9, 28, -8, 16, 8, 30, -8, 9, 27, 2, 11, 24, -3, 26, -4, 8, 14, 6, 31, -2, 14, -4, 8, 14, 6, 24, 4, 20, 4,
            24, -1, 26, 11, -21, 45, 0, 22, 6, -25, 6, 20, 0, 26, 18, 2, 15, 0, 17, 10, -4, 25, 3, 26, -8, 14, 8, 30, -8, -4,
            8, 14, 6, 27, 2, 11, 24, -3, 26, -27, 45, 8, 18, -2, 21, 1, 17, 10, 2, 10, -5, 38, 7, 5, 20, -26, 6, 32, 0, -2,
            23, 7, 5, 7, 16, 18, 9, -4, 35, -1, 3, 20, 17, -10, 21, 16, 16, 12, 9, 14, 3, 3, 20, 17, -10, 24, 0, 29, 12, -53,
            21, 6, 17, 12, -10, 31, 14, -8, 7, 15, 23, 0, 12, 6, 7, 5, 20, -4, 24, 0, 29, 12, -53, -1, 13, 7, 24, 4, 12, 25,
            -10, 23, 5, 31, 6, 7, 5, 20, -4, 30, -2, 23, 15, -5, 25, 12, -4, 24, -8, 21, 6, -4, 8, 14, 6, 30, -2, 9, 6, 5,
            -27, 28, 24, -30, 52, 15, 8, 8, 11, 12, 3, 20, 17, -32, 6, 14, -1, 9, 30, -4, 5, 31, -7, 14, 6, 27, 2, 11, 24,
            -3, 26, 17, 12, -10, 15, 30, 11, -4, 35, -1, 3, 20, 17, -10, 21, 16, 16, 12, 9, 14, 3, 3, 20, 17, -10, 17, 30,
            3, 4, 20, -6, 30, 0, 17, 10, -4, 25, 13, 10, 17, -1, 6, 7, 5, 20, -4, 17, 30, 3, 4, 20, -6, 30, 0, 17, 10, -31,
            40, 30, -4, 5, 37, -9, 7, 28, 24, 17, 4, 0, 33, -15, 31, 13, -8, 22, -1, 28, 2, 16, 2 };
    // @formatter:on

    // Decodes a string from the encoded byte table.
    private static String decodeString(int base, int length, int offset) {
        int size = 35 - length;
        byte[] table = encodedBytes;
        int value = 118 - base;
        int cursor = 414 - offset;
        byte[] out = new byte[size];
        int index = 0;
        if (table == null) {
            value = size + cursor - 11;
        }
        while (true) {
            cursor++;
            out[index] = (byte) value;
            if (++index == size) {
                return new String(out, 0).intern();
            }
            value = table[cursor] + value - 11;
        }
    }
}

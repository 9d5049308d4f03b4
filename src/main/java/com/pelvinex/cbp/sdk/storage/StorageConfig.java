/*
 * Holds fixed settings for the storage layer: the database name and schema version, a one-day span
 * in milliseconds, a limit of 100 and build flags. It also keeps a private decode over its own
 * byte table.
 */
package com.pelvinex.cbp.sdk.storage;

public final class StorageConfig {

    public static final String DB_NAME = "com.pelvinex.cbp.sdk.storage.database";
    public static final int VERSION = 1;
    /**
     * The product is evaluated in int arithmetic as 86,400,000, which fits below
     * Integer.MAX_VALUE, and is then widened to long.
     */
    public static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
    public static final int LIMIT = 100;
    public static final boolean DEBUG_ENABLED = false;
    public static final String BUILD_TYPE = "release";
    public static final String EMPTY_SUFFIX = "";
    public static final String VERSION_NAME = "1.0";

    private static final byte[] ENCODED_KEY = new byte[] {92, -58, 17, -105, -6, -1, -16, 4, -10, -7, 15, -17, 9, -5, -66, 69, -16, 7, -21, -54, 50, -4, 11, -69, 66, -18, 4, -64, 66, -2, -8, 0, -20, 3, -5, -58, 51, -6, 16, -22, -2, -4, 15, -17};
    private static int salt = 0xF2;

    /**
     * Output length is 33-2*ln and the first byte is 0x72-5*kl. Each later byte adds the next
     * table entry plus 3, starting at index 12-2*off.
     */
    private static String decode(int ln, int kl, int off) {
        byte[] e = ENCODED_KEY;
        int i = 0;
        int m = 0x72 - kl * 5;
        byte[] b = new byte[33 - ln * 2];
        int oj = b.length - 1;
        int j = 0;

        if (e == null) {
            m = m + oj + 3;
            int r = (11 - off * 2);
            j = r + 1;
        } else {
            int r = 11 - off * 2;
            j = r + 1;
        }

        while (true) {
            b[i] = (byte)m;
            if (i == oj) {
                break;
            }

            i++;
            m = e[j] + m + 3;
            j++;
        }

        return new String(b, 0);
    }
}

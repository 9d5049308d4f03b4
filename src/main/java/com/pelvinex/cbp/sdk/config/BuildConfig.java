package com.pelvinex.cbp.sdk.config;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.pelvinex.cbp.sdk.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    private static final byte[] ENCODED = {15, 39, -16, -80, 9, -5, -66, 69, -16, 7, -21, -54, 50, -4, 11, -69, 66, -18, 4,
            -64, 50, 9, -5, -3, -1, -4, -6, -1, -16, 4, -10, -7, 15, -17};
    private static int seed = 0xc3;

    // Decodes a string from the encoded table.
    private static String decode(int valueKey, int offsetKey, int lengthKey) {
        byte[] seg = ENCODED;
        int value = 114 - valueKey * 5;
        int length = 23 - lengthKey * 4;
        int index = 27 - offsetKey * 2;
        byte[] out = new byte[length];
        int pos;
        if (seg == null) {
            value = value + index + 3;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0);
            }
            value = seg[index] + value + 3;
            pos = next;
        }
    }
}

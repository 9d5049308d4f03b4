package com.pelvinex.cbp.sdk.crypto;

public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.pelvinex.cbp.sdk.crypto";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    private static final byte[] ENCODED = {71, -98, 41, -89, 9, -5, -66, 69, -16, 7, -21, -54, 50, -4, 11, -69, 66, -18, 4,
            -64, 50, 12, 4, -12, 1, -8, -6, -1, -16, 4, -10, -7, 15, -17};
    private static int seed = 0x5e;

    // Decodes a string from the encoded table.
    private static String decode(int offsetKey, int lengthKey, int valueKey) {
        int length = 23 - lengthKey * 4;
        int index = offsetKey + 4;
        int value = valueKey * 5 + 49;
        byte[] seg = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (seg == null) {
            pos = 0;
            value = last + index + 3;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = seg[index] + value + 3;
        }
    }
}

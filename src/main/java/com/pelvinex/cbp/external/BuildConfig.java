package com.pelvinex.cbp.external;

public final class BuildConfig {

    private static final byte[] encodedBytes = {94, -26, 101, 90, 6, 1, 16, -4, 10, 7, -15, 17, -9, 5, 66, -69, 16, -7, 21, 54, -50, 4, -11, 69, -52, -16, 7, 18, -10, 7, 16, -8};
    private static int decodeSeed = 169;

    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.pelvinex.cbp.external";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";

    public final static boolean showLogs = false;


    // Rebuilds an obfuscated string from encodedBytes.
    private static String decodeConstant(int i, int length, int seed) {
        int index = 11 - (seed * 2);
        int size = (length * 2) + 3;
        byte[] toDecode = encodedBytes;
        int value = (i * 5) + 49;
        byte[] decoded = new byte[size];
        int position;
        if (toDecode == null) {
            value = (size - index) + 3;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            decoded[position] = (byte) value;
            if (next == size) {
                return new String(decoded, 0);
            }
            index++;
            value = (value - toDecode[index]) + 3;
            position = next;
        }
    }
}

/*
 * Holds one encryption scheme string. init() fills it with a string rebuilt by decodeConstant(0,
 * 0, 0), and the setter can replace it at any time.
 */
package com.pelvinex.cbp.external.common;

public class ChannelInfo {
    private static final byte[] encodedBytes = {24, -21, -60, -74, 5, 24, -24, 21, 11, 8};
    private static int decodeSeed = 14;
    private String encryptionScheme;

    // Rebuilds an obfuscated string from encodedBytes.
    private static String decodeConstant(int i, int length, int seed) {
        byte[] toDecode = encodedBytes;
        // With the zeros init passes, index starts at 4 and size is 7. The six bytes after the
        // first each subtract table entries 4 through 9 and add 6.
        int index = 4 - (seed * 3);
        int size = 7 - (i * 3);
        int value = (length * 3) + 82;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int position;
        if (toDecode == null) {
            value = (index - value) + 6;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                return new String(decoded, 0);
            }
            value = (value - toDecode[index]) + 6;
            index++;
            position = next;
        }
    }

    public String getEncryptionScheme() {
        return this.encryptionScheme;
    }

    /**
     * getEncryptionScheme returns null until init or the setter runs, and init overwrites any
     * earlier value.
     */
    public void init() {
        // intern() returns the pooled copy, so repeated init calls share one String instance.
        this.encryptionScheme = decodeConstant(0, 0, 0).intern();
    }

    public void setEncryptionScheme(String encryptionScheme) {
        this.encryptionScheme = encryptionScheme;
    }
}

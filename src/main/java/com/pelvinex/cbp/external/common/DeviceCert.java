/*
 * Holds a device certificate as three strings: usage, value and format. init stores usage and
 * value from its arguments and sets the format from decodeConstant(0, 0, 0). The setters can
 * change any field afterwards, and the getters return null for fields never set.
 */
package com.pelvinex.cbp.external.common;

public class DeviceCert {
    private static final byte[] encodedBytes = {7, 112, 29, -123, 22, -8, -22};
    private static int decodeSeed = 125;
    private String certFormat;
    private String certUsage;
    private String certValue;

    // Rebuilds an obfuscated string from encodedBytes.
    private static String decodeConstant(int i, int length, int seed) {
        int value = (seed * 3) + 88;
        byte[] toDecode = encodedBytes;
        // With init's zeros, index starts at 4 and size is 4. The three bytes after the first
        // therefore come from entries 4, 5 and 6, the last three of the table. Each one is
        // subtracted from the previous value along with 13.
        int index = (length * 3) + 4;
        int size = (i * 4) + 4;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int position;
        if (toDecode == null) {
            position = 0;
            index++;
            value = (value - last) - 13;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            // Returns after the byte at size-1, so the arguments must give a size of at least 1.
            if (position == last) {
                return new String(decoded, 0);
            }
            byte current = toDecode[index];
            position++;
            index++;
            value = (value - current) - 13;
        }
    }

    public String getCertFormat() {
        return this.certFormat;
    }

    public String getCertUsage() {
        return this.certUsage;
    }

    public String getCertValue() {
        return this.certValue;
    }

    /**
     * Stores both arguments as given with no null check. certFormat is always reset here, even if
     * setCertFormat was called earlier.
     */
    public void init(String certUsage, String certValue) {
        this.certUsage = certUsage;
        this.certFormat = decodeConstant(0, 0, 0).intern();
        this.certValue = certValue;
    }

    public void setCertFormat(String certFormat) {
        this.certFormat = certFormat;
    }

    public void setCertUsage(String certUsage) {
        this.certUsage = certUsage;
    }

    public void setCertValue(String certValue) {
        this.certValue = certValue;
    }
}

package com.pelvinex.cbp.external.common;

/**
 * Hex encoding.
 */
public class Hex {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    /**
     * The hex digits (lower case, as bytes) of the data.
     */
    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return out;
    }
}

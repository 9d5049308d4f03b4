/*
 * Static Base64 helpers that hand all work to one shared Base64Encoder. The stream overloads let
 * IOException through and return the encoder's count. The array and string overloads collect
 * output in a ByteArrayOutputStream and turn any failure into a DecoderException or
 * EncoderException. That exception's message joins a string rebuilt by decodeConstant with the
 * cause's message.
 */
package com.pelvinex.cbp.external.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
    /**
     * Source table for decodeConstant. Each call walks a slice of it, so changing any entry
     * changes the exception message prefixes.
     */
    private static final byte[] encodedBytes = {32, 87, -113, 120, 9, 15, 1, -8, 9, 71, -82, 7, 81, -66, 1, 4, -10, 13, 1, 71, -64, 3, -16, 16, 49, 4, 22, -81, 1, 4, 11, -3, 9, 47, 28, -17, 23, 0, -9, -2, 13, -4, 3, 80, -67, -7, 13, -10, 13, -3, -3, 9, 73, -64, 3, -16, 16, 49, 4, 22, -81, 1, 4, 11, -3, 9, 47, 28, 9, 15, 1, -8, 9, 71, -82, 7, 81, -66, 1, 4, -10, 13, 1, 71, -64, 3, -16, 16, 49, 4, 22, -66, 5, -17, 21, 41, 28};
    private static int decodeSeed = 123;
    private static final Encoder encoder = new Base64Encoder();

    // Rebuilds an obfuscated string from encodedBytes.
    private static String decodeConstant(int i, int length, int seed) {
        // The first output byte is i*16+101. Each later byte is the previous one minus the next
        // table byte plus 2, reading from index 68-seed for a total of 34-2*length bytes.
        int value = (i << 4) + 101;
        int start = 68 - seed;
        int size = 34 - (length * 2);
        byte[] toDecode = encodedBytes;
        byte[] decoded = new byte[size];
        int index;
        int position;
        if (toDecode == null) {
            index = start;
            index++;
            value = (value - start) + 2;
            position = 0;
        } else {
            index = start;
            position = 0;
        }
        while (true) {
            int next = position + 1;
            decoded[position] = (byte) value;
            // Stops once size bytes are filled, so size must be at least 1 or the first write
            // fails. String(bytes, 0) maps each byte to one char in the range 0 to 255.
            if (next == size) {
                return new String(decoded, 0);
            }
            byte current = toDecode[index];
            index++;
            value = (value - current) + 2;
            position = next;
        }
    }

    /**
     * Unlike decode(String), this overload lets IOException propagate and returns the encoder's
     * result directly.
     */
    public static int decode(String str, OutputStream outputStream) throws IOException {
        return encoder.decode(str, outputStream);
    }

    public static byte[] decode(String str) {
        // The initial capacity is three bytes per four input characters; for example, a
        // 24-character string starts at 18 bytes. The stream grows if more is needed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((str.length() / 4) * 3);
        try {
            encoder.decode(str, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // Catches every Exception from the encoder, not only IOException, and keeps it as the
            // cause.
            throw new DecoderException(decodeConstant(encodedBytes[6], encodedBytes[6], -encodedBytes[20]).intern() + e.getMessage(), e);
        }
    }

    public static byte[] decode(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((bArr.length / 4) * 3);
        try {
            encoder.decode(bArr, 0, bArr.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new DecoderException(decodeConstant(encodedBytes[6], -encodedBytes[39], encodedBytes[37]).intern() + e.getMessage(), e);
        }
    }

    public static int encode(byte[] bArr, int i, int i2, OutputStream outputStream) throws IOException {
        return encoder.encode(bArr, i, i2, outputStream);
    }

    public static int encode(byte[] bArr, OutputStream outputStream) throws IOException {
        return encoder.encode(bArr, 0, bArr.length, outputStream);
    }

    public static byte[] encode(byte[] bArr) {
        // ((n+2)/3)*4 rounds up to whole four-character groups; for example, 10 bytes give 12/3*4
        // = 16.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(((bArr.length + 2) / 3) * 4);
        try {
            encoder.encode(bArr, 0, bArr.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            byte b = encodedBytes[37];
            throw new EncoderException(decodeConstant(b, b, b | 33).intern() + e.getMessage(), e);
        }
    }
}

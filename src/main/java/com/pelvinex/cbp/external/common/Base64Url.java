/*
 * Static URL-safe Base64 helpers that hand all work to one shared Base64UrlEncoder. The stream
 * overloads return the encoder's count and pass IOException through. The array and string
 * overloads wrap any failure in a DecoderException or EncoderException, prefixed with a string
 * from decodeConstant. Unlike Base64, the buffers here get no size hint.
 */
package com.pelvinex.cbp.external.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Url {
    private static final byte[] encodedBytes = {69, -39, -11, 62, 17, -23, 0, 9, 2, -13, 4, -3, -80, 66, -1, -4, 10, -13, 3, 3, -9, -73, 51, -5, -8, -46, 81, -20, 3, -3, -71, 64, -3, 16, -16, -49, -4, -22, 81, -1, -4, -11, 3, -9, -47, -28, 17, -23, 0, 9, 2, -13, 4, -3, -80, 67, 7, -13, 10, -13, 3, 3, -9, -73, 51, -5, -8, -46, 81, -20, 3, -3, -71, 64, -3, 16, -16, -49, -4, -22, 66, -5, 17, -21, -41, -28};
    private static int decodeSeed = 205;
    private static final Encoder encoder = new Base64UrlEncoder();

    // Rebuilds an obfuscated string from encodedBytes.
    private static String decodeConstant(int i, int length, int seed) {
        // The start index is seed*42+4, the length is i*2+41, and the first byte is 101-2*length.
        // Each later byte adds the next table byte plus 2 to the previous one.
        int index = (seed * 42) + 4;
        byte[] toDecode = encodedBytes;
        int size = (i * 2) + 41;
        int value = 101 - (length * 2);
        byte[] decoded = new byte[size];
        int last = size - 1;
        int position;
        if (toDecode == null) {
            position = 0;
            index++;
            value = (value + last) + 2;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            // Returns after writing the byte at last = size-1, so exactly size bytes are produced.
            if (position == last) {
                return new String(decoded, 0);
            }
            position++;
            byte current = toDecode[index];
            index++;
            value = current + value + 2;
        }
    }

    public static int decode(String str, OutputStream outputStream) throws IOException {
        return encoder.decode(str, outputStream);
    }

    public static int decode(byte[] bArr, OutputStream outputStream) throws IOException {
        return encoder.decode(bArr, 0, bArr.length, outputStream);
    }

    public static byte[] decode(String str) {
        // With no capacity hint, the stream starts at its default size and grows as the encoder
        // writes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encoder.decode(str, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            byte b = encodedBytes[6];
            // decode(String) and decode(byte[]) pass identical arguments, so both failures carry
            // the same message prefix.
            throw new DecoderException(decodeConstant(-encodedBytes[14], b, b).intern() + e.getMessage(), e);
        }
    }

    public static byte[] decode(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encoder.decode(bArr, 0, bArr.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            byte b = encodedBytes[6];
            throw new DecoderException(decodeConstant(-encodedBytes[14], b, b).intern() + e.getMessage(), e);
        }
    }

    public static int encode(byte[] bArr, OutputStream outputStream) throws IOException {
        return encoder.encode(bArr, 0, bArr.length, outputStream);
    }

    public static byte[] encode(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encoder.encode(bArr, 0, bArr.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            byte b = encodedBytes[6];
            // Same table entries as in decode, but swapped between i and seed, so the encode
            // prefix is built differently.
            throw new EncoderException(decodeConstant(b, b, -encodedBytes[14]).intern() + e.getMessage(), e);
        }
    }
}

/*
 * Implements Encoder on top of java.util.Base64. Each call writes its whole result to the given
 * stream in one write and returns the number of bytes written.
 */
package com.pelvinex.cbp.external.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Standard Base64; decoding skips white space.
 */
public class Base64Encoder implements Encoder {
    @Override
    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        byte[] encoded = java.util.Base64.getEncoder().encode(Arrays.copyOfRange(data, off, off + length));
        out.write(encoded);
        return encoded.length;
    }

    @Override
    public int decode(byte[] data, int off, int length, OutputStream out) throws IOException {
        // ISO-8859-1 maps each byte to one char of the same value, so the text passes to the
        // decoder unchanged.
        return decode(new String(data, off, length, StandardCharsets.ISO_8859_1), out);
    }

    @Override
    public int decode(String data, OutputStream out) throws IOException {
        // The MIME decoder skips line breaks and any other character outside the Base64 alphabet,
        // and it throws IllegalArgumentException on bad padding.
        byte[] decoded = java.util.Base64.getMimeDecoder().decode(data);
        out.write(decoded);
        return decoded.length;
    }
}

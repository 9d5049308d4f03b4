package com.pelvinex.cbp.external.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte encoder/decoder writing to a stream; each call returns the count of bytes written.
 */
public interface Encoder {
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(String data, OutputStream out) throws IOException;
}

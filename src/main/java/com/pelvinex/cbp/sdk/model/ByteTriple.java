/*
 * Holds three byte arrays by reference, built from arguments or an Object array, and returns them
 * unchanged.
 */
package com.pelvinex.cbp.sdk.model;

public class ByteTriple {
    final private byte[] e1;
    final private byte[] e2;
    final private byte[] e3;

    public ByteTriple(byte[] e1, byte[] e2, byte[] e3) {
        this.e1 = e1;
        this.e2 = e2;
        this.e3 = e3;
    }

    /**
     * Needs at least three elements, each a byte[] or null; otherwise it throws, and any extra
     * elements are ignored.
     */
    public ByteTriple(Object[] objectArray) {
        e1 = (byte[])objectArray[0];
        e2 = (byte[])objectArray[1];
        e3 = (byte[])objectArray[2];
    }

    public byte[] getFirst() {
        return e1;
    }

    public byte[] getSecond() {
        return e2;
    }

    public byte[] getThird() {
        return e3;
    }
}

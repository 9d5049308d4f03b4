/*
 * Binds CryptoOperations to a native library, and every operation from a through q is a native
 * method. Loading the class runs a static block that builds the library name with decode and loads
 * it, so the library is present before any native call. The only Java logic is decode, which turns
 * three keys into a string by walking the ENCODED table with a running byte value.
 */
package com.pelvinex.cbp.sdk.crypto;

import com.pelvinex.cbp.crypto.CryptoOperations;

/**
 * Crypto operations implemented in native code.
 *
 */
public class JniCrypto implements CryptoOperations {

    /**
     * Source table for decode; with all keys zero decode reads entries 4 through 12, so the
     * table's length limits which keys can be used.
     */
    private static final byte[] ENCODED = {69, -39, -11, 62, 12, -11, 17, -3, -16, -8, 8, -5, 4};
    private static int seed = 0xec;
    static {
        // Runs once at class initialization, before any native method can run; if loading fails
        // the class fails to initialize and each later use of it throws.
        System.loadLibrary(decode(0, 0, 0).intern());
    }

    // Decodes a string from the encoded table.
    private static String decode(int offsetKey, int valueKey, int lengthKey) {
        byte[] seg = ENCODED;
        int value = 118 - valueKey * 2;
        int length = 10 - lengthKey * 4;
        int index = 3 - offsetKey * 3;
        byte[] out = new byte[length];
        int pos;
        if (seg == null) {
            value = length - value - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        // Each pass stores the current value as a byte, then derives the next as previous minus
        // ENCODED[index] minus 1. Index is bumped before the read, so with offsetKey 0 the first
        // read is ENCODED[4], and a 10-byte result reads ENCODED[4] through ENCODED[12].
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) value;
            index++;
            if (next == length) {
                // The hibyte constructor with 0 maps each byte to the char of its unsigned value.
                return new String(out, 0);
            }
            value = value - seg[index] - 1;
            pos = next;
        }
    }

    /**
     * The body of this and each later native method lives in the library loaded by the static
     * block.
     */
    @Override
    public native byte[] a(byte[] ep);

    @Override
    public native byte[] b(byte[] ep, byte[] data);

    @Override
    public native byte[] c(byte[] ep, byte[] newEp);

    @Override
    public native byte[] d(byte[] data, byte[] hash);

    @Override
    public native byte[] e(byte[] openPayload, byte[] cryptogram, byte[] wrapSignedSda);

    @Override
    public native byte[] f(byte[] ep, byte[] fts);

    @Override
    public native byte[] g(byte[] paddedPin, byte[] salt1, byte[] salt2);

    @Override
    public native byte[] h(byte[] ep, byte[] iv);

    @Override
    public native byte[] i(byte[] ep);

    @Override
    public native byte[] j(byte[] ep);

    @Override
    public native byte[] k(byte[] ep);

    @Override
    public native byte[] l(byte[] ep) ;

    @Override
    public native byte[] m(byte[] publicKey, byte[] ep);

    @Override
    public native byte[] n(byte[] ep);

    @Override
    public native byte[] o(byte[] flek, String action, String passphrase);

    @Override
    public native byte[] p(byte[] decryptedFlek, String pin, String passphrase);

    @Override
    public native byte[] q(byte[] decryptedFlek);

    @Override
    public void wipeStoredElements() {
    }

}

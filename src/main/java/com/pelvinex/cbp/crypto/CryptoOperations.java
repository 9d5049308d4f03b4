/*
 * Declares the crypto primitives its callers use through this type. Every method takes byte
 * arrays, and o and p also take strings. All but wipeStoredElements return a new byte array, and
 * wipeStoredElements takes nothing and returns nothing.
 */
package com.pelvinex.cbp.crypto;

/**
 * The native crypto primitives (implemented by JniCrypto).
 */
public interface CryptoOperations {
    byte[] a(byte[] ep);

    byte[] b(byte[] ep, byte[] data);

    byte[] c(byte[] ep, byte[] newEp);

    byte[] d(byte[] data, byte[] hash);

    byte[] e(byte[] openPayload, byte[] cryptogram, byte[] wrapSignedSda);

    byte[] f(byte[] ep, byte[] fts);

    byte[] g(byte[] paddedPin, byte[] salt1, byte[] salt2);

    byte[] h(byte[] ep, byte[] iv);

    byte[] i(byte[] ep);

    byte[] j(byte[] ep);

    byte[] k(byte[] ep);

    byte[] l(byte[] ep);

    byte[] m(byte[] publicKey, byte[] ep);

    byte[] n(byte[] ep);

    byte[] o(byte[] flek, String action, String passphrase);

    byte[] p(byte[] decryptedFlek, String pin, String passphrase);

    byte[] q(byte[] decryptedFlek);

    void wipeStoredElements();
}

package com.pelvinex.cbp.sdk.crypto;

/**
 * Algorithms of CryptoEngine.encryptWithParams/decryptWithParams. The per-use names stand for the
 * symmetric storage cipher, except the payment instrument, which goes to the server asymmetrically.
 */
public enum CryptoAlgorithm {
    SYMMETRIC, ASYMMETRIC;

    public static final CryptoAlgorithm TOKEN_STORAGE = SYMMETRIC;
    public static final CryptoAlgorithm ALGORITHM = SYMMETRIC;
    public static final CryptoAlgorithm DEFAULT = SYMMETRIC;
    public static final CryptoAlgorithm PAYMENT_INSTRUMENT = ASYMMETRIC;
}

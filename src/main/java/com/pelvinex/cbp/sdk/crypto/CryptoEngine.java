/*
 * Declares an engine that encrypts and decrypts byte arrays, alone, with a key or with
 * CryptoAlgorithm parameters, and wipes a given array.
 */
package com.pelvinex.cbp.sdk.crypto;

/**
 * Provides cryptographic functionality.
 */
public interface CryptoEngine {

    String getName();

    byte[] encryptWithParams(byte[] plainBytes, CryptoAlgorithm params);

    byte[] encryptWithKey(byte[] plainBytes, byte[] key);

    byte[] encrypt(byte[] plainBytes);

    byte[] decryptWithParams(byte[] decryptedBytes, CryptoAlgorithm params);

    byte[] decryptWithKey(byte[] decryptedBytes, byte[] encKey);

    void wipe(byte[] encEp);

}

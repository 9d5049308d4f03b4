/*
 * Declares a contract of cryptographic operations on byte arrays and strings. No implementation is
 * shown, so each method's behaviour comes from whichever class implements it, and callers depend
 * only on these signatures.
 */
package com.pelvinex.cbp.crypto;

/**
 * The AES-based crypto provider (CryptoBridge): key set-up, sealing with the onboarded keys,
 * passphrase re-sealing, device certificates and the server nonce.
 */
public abstract interface AesCryptoProvider
{
  public abstract byte[] sealString(String value);
  
  public abstract byte[] sealWithPassphrase(byte[] data, String key, String transformation);
  
  public abstract byte[] encryptWithPassphrase(byte[] data, String key, String transformation);
  
  public abstract boolean isValid(String value);
  
  public abstract byte[] verify(byte[] data, byte[] key);
  
  public abstract byte[] hash(byte[] data);
  
  public abstract byte[] unseal(byte[] data);
  
  public abstract byte[] encryptWithStoredKey(byte[] data);
  
  /**
   * Returns nothing, so any state built from the three arrays stays inside the implementing object
   * rather than going back to the caller.
   */
  public abstract void initializeKeys(byte[] first, byte[] second, byte[] third);

  public abstract byte[] encrypt(byte[] data);

  public abstract byte[] decrypt(byte[] data);

  public abstract boolean verifyNonce(String nonce);

  public abstract byte[] getDeviceCertsTlv(byte[] first, byte[] second);

  public abstract byte[] sign(String data);
}

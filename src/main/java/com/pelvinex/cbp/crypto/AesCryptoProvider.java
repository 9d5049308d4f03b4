package com.pelvinex.cbp.crypto;

/**
 * Encrypt and decrypt take the key as a string, while sign takes raw key bytes; the cipher
 * transformation is passed per call.
 */
public abstract interface AesCryptoProvider
{
  public abstract byte[] decodeString(String value);
  
  public abstract byte[] decrypt(byte[] data, String key, String transformation);
  
  public abstract byte[] encrypt(byte[] data, String key, String transformation);
  
  public abstract boolean isValid(String value);
  
  public abstract byte[] sign(byte[] data, byte[] key);
  
  public abstract byte[] transform(byte[] data);
  
  public abstract byte[] unwrap(byte[] data);
  
  public abstract byte[] wrap(byte[] data);
  
  public abstract void wrapKeys(byte[] first, byte[] second, byte[] third);
}

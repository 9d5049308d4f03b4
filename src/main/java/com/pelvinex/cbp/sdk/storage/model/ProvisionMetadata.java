/*
 * Stores the metadata of one provisioning as plain fields: creation and expiry times, status, key
 * ID, locale, and session and token references. It converts to and from JSON bytes with Gson, so
 * toBytes and fromBytes round-trip the field values. Malformed JSON becomes an
 * SDKUnrecoverableException whose message is built at run time from the byte table.
 */
package com.pelvinex.cbp.sdk.storage.model;

import com.pelvinex.cbp.sdk.facade.exception.SDKUnrecoverableException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ProvisionMetadata {
    /**
     * Source bytes for decodeString; fromBytes also takes its seeds from entry 46, so editing any
     * entry changes both the message text and its length.
     */
    private static final byte[] ENCODED_DATA = {59, 36, 49, 126, -16, -7, 21, 61, -73, 86, -48, 18, -4, 46, -66, -6, 14, -9, -3, 10, -3, 18, -10, 16, 4, 71, -62, -10, 81, -82, 10, -1, 16, 5, -9, -4, 20, -10, 20, 2, -7, 10, 72, -66, -16, 24, 1, -8, -1, 14, -3, 4, 67, 17, -45, -25, 10, 7, -15, 17, 72, -82, 10, 8, -2, -2, 2, 22, -8, 3, 79, -62, -10, 13, 71, -79, 16, -1, -2, -2, 2, 22, -8, 3, 79, -86, 13, -3, 6, 85, -62, -12, 3, 7, 6, 9, 5, -16, 14, -3, 4};

    private static int DECODE_OFFSET = 173;

  private static final String TAG = ProvisionMetadata.class.getSimpleName();


  private long createdAt;

  private long expiresAt;

  private String status;

  private String keyId;

  private  String locale;

  private String sessionRef;

  private String tokenRef;


  /**
   * Reads the bytes with the platform default charset, the same one toBytes writes with, so both
   * ends must run under matching charsets.
   */
  public static ProvisionMetadata fromBytes(byte[] bytes) {
    try {
      return new Gson().fromJson(new String(bytes), ProvisionMetadata.class);
    } catch (JsonSyntaxException e) {
      // Only JsonSyntaxException is mapped; the three seeds all come from one table entry, so the
      // message is fixed per table.
      throw new SDKUnrecoverableException(decodeString(ENCODED_DATA[46] - 1, ENCODED_DATA[46] - 1, ENCODED_DATA[46] - 1).intern());
    }
  }

  // Decodes a string from the packed byte table
  private static String decodeString(int lengthSeed, int charSeed, int indexSeed) {
    // Every seed feeds a linear formula: 1 + (98 - 3 × lengthSeed) would be off by one, so note
    // the length is exactly 98 - 3 × lengthSeed, and it must be at least 1 or out[0] fails.
    int current = charSeed * 2 + 86;
    byte[] data = ENCODED_DATA;
    int length = 98 - lengthSeed * 3;
    int index = indexSeed * 3 + 4;
    final byte[] out = new byte[length];
    int pos = 0;
    if (data == null) {
      current = index - current + 3;
      index++;
    }
    while (true) {
      int next = pos + 1;
      // Each output byte after the first is the previous byte minus the current table entry plus
      // 3, reading entries from 3 × indexSeed + 4 onward; new String(out, 0) maps each byte to a
      // char in 0–255.
      out[pos] = (byte) current;
      if (next == length) {
        return new String(out, 0);
      }
      current = current - data[index] + 3;
      index++;
      pos = next;
    }
  }

  public String getSessionRef() {
    return sessionRef;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  /**
   * Gson serializes every non-static field, including nulls omitted by default, so absent fields
   * come back null from fromBytes.
   */
  public byte[] toBytes() {
    return new Gson().toJson(this).getBytes();
  }

  public String getStatus() {
    return status;
  }

  public void setExpiresAt(long expiresAt) {
    this.expiresAt = expiresAt;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getKeyId() {
    return keyId;
  }

  public void setKeyId(String keyId) {
    this.keyId = keyId;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getExpiresAt() {
    return expiresAt;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public String getLocale() {
    return locale;
  }

    public void setTokenRef(String tokenRef) {
        this.tokenRef = tokenRef;
    }

    public String getTokenRef() {
        return tokenRef;
    }

  public void setSessionRef(String sessionRef) {
    this.sessionRef = sessionRef;
  }
}

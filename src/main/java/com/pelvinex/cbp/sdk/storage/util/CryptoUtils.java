/*
 * Shared static helpers for the storage layer: time values, hex parsing, cursor handling, random
 * values, iterated hashing and list joining and splitting. Format patterns, algorithm names,
 * separators and messages are all rebuilt at run time by decodeString from ENCODED_DATA. Static
 * fields initialize in textual order, so ENCODED_DATA must stay above DATE_FORMAT and the static
 * block that decode from it.
 */
package com.pelvinex.cbp.sdk.storage.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.storage.SettingsDatabase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class CryptoUtils {

  private static final long MILLIS_PER_SECOND = 1000L;

  private static final String ENCRYPT_ERROR_MESSAGE = "An error has occured while encrypting the given password. Due to the following reason: ";

  private static final byte[] ENCODED_DATA = {45, -58, 59, -65, -12, -8, -17, 30, 1, -5, -8, 22, -74, 1, 47, 22, -74, -2, -18, -1, -1, -1, -77, 31, -1, -33, 54, -1, -69, 39, -1, -15, 50, -1, -52, 56, -1, 49, -4, 0, -5, 2, -83, 72, 9, -84, 77, 6, -10, -1, -77, 78, 2, -83, 68, 7, 2, 3, 4, 44, -79, 68, 12, -1, -4, 2, -83, 71, -8, 17, -84, 78, -13, -1, 17, -4, -14, -2, -69, 86, -16, 0, 2, -8, -70, 68, 8, -12, 14, 6, -10, 3, -12, 4, -8, -72, 83, -13, -4, -70, 70, 1, 12, -18, 8, -79, 79, -16, 17, -1, 3, -9, 2, -15, -55, -15, 35, 48, -17, -70, 83, -6, -80, 83, -13, -4, -70, 69, 8, -4, -1, 2, 7, -15, 4, -8, -72, 81, -14, -5, 17, -5, -2, -53, -27, 10, 10, 8, -17, -70, 66, -3, 12, -79, 77, 0, 4, -85, 65, 2, -70, 77, 6, -10, -1, -12, -8, -21, 7, -5, 0};

  private static int DECODE_OFFSET = 238;

  private static final String TAG = CryptoUtils.class.getSimpleName();

  /**
   * A single static formatter serves every currentTimestamp call.
   */
  private static SimpleDateFormat DATE_FORMAT =
      new SimpleDateFormat(decodeString(ENCODED_DATA[46], 146, -ENCODED_DATA[18]));

  private static SecureRandom RANDOM = new SecureRandom();

  static {
    // Runs after DATE_FORMAT is built, so the time zone applies to every later format call.
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(decodeString(41, 148, ENCODED_DATA[41])));
  }

  public static void initStorage(Context context) {
    new SettingsDatabase(context).init();
  }

  public static long currentTimeSeconds() {
    return System.currentTimeMillis() / MILLIS_PER_SECOND;
  }

  public static String currentTimestamp() {
    return DATE_FORMAT.format(new Date());
  }

  public static void checkNotNull(Objects objects) {
    // A non-null argument returns silently; null throws with a decoded message.
    if (objects == null) {
      throw new NullPointerException(decodeString(DECODE_OFFSET & 59, 20, 20));
    }
  }

  /**
   * Two hex digits make one byte, high nibble first: "0aFF" gives {0x0A, (byte) 0xFF}. An odd
   * length makes charAt(i + 1) run past the end and throw.
   */
  public static byte[] hexToBytes(String hex) {
    int len = hex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      int one = Character.digit(hex.charAt(i), 16) << 4;
      int two = Character.digit(hex.charAt(i + 1), 16);
      data[i / 2] = (byte) (one | two);
    }
    return data;
  }

  /**
   * On success the cursor is left on its first row for the caller to read; a null or empty cursor
   * is logged and yields false.
   */
  public static boolean moveToFirstIfAny(Cursor cursor) {
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      return true;
    } else {
      DebugLog.info(TAG, decodeString(ENCODED_DATA[11] + 1, DECODE_OFFSET & 896, ENCODED_DATA[11]));
      return false;
    }
  }

  public static void closeQuietly(Cursor cursor) {
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * Only the argument's length is used: its contents stay untouched and a new array of that length
   * is filled. Null or empty input returns null.
   */
  public static byte[] randomBytes(byte[] randomBytes) {
    byte[] newRandomBytes = null;
    if (randomBytes != null && randomBytes.length > 0) {
      newRandomBytes = new byte[randomBytes.length];
      RANDOM.nextBytes(newRandomBytes);
    }
    return newRandomBytes;
  }

  public static int randomInt() {
    return RANDOM.nextInt();
  }

  public static long randomLong() {
    return RANDOM.nextLong();
  }

  /**
   * 130 random bits written in base 32 give at most 26 digits, fewer when leading bits are zero.
   */
  public static String randomString() {
    return new BigInteger(130, RANDOM).toString(32);
  }

  // Decodes a string from the packed byte table
  private static String decodeString(int charSeed, int indexSeed, int lengthSeed) {
    byte[] data = ENCODED_DATA;
    // Index is pre-incremented before each read, so the first entry used is 165 - indexSeed;
    // length is lengthSeed + 1, and each byte is the previous one plus the entry plus 1.
    int index = 164 - indexSeed;
    int length = lengthSeed + 1;
    int current = charSeed + 44;
    final byte[] out = new byte[length];
    final int last = length - 1;
    int pos = 0;
    if (data == null) {
      current = last + index + 1;
    }
    while (true) {
      index++;
      out[pos] = (byte) current;
      if (pos == last) {
        // Results are interned, so equal decoded strings share one instance.
        return new String(out, 0).intern();
      }
      pos++;
      current = data[index] + current + 1;
    }
  }

  private static String newRandomToken() throws NoSuchAlgorithmException {
    SecureRandom random = SecureRandom.getInstance(decodeString(ENCODED_DATA[29], 161, ENCODED_DATA[55]));
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    // 16 bytes always encode to 24 characters, including padding, with NO_WRAP adding no line
    // breaks.
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static String hashBase64(String input) {
    MessageDigest messageDigest;
    byte[] digest = null;
    try {
      // One digest of the UTF-8 input followed by 100 re-digests, 101 rounds in all.
      messageDigest = MessageDigest.getInstance(decodeString(ENCODED_DATA[29], ENCODED_DATA[39], ENCODED_DATA[47]));
      messageDigest.reset();
      digest = messageDigest.digest(input.getBytes(StandardCharsets.UTF_8));
      for (int i = 0; i < 100; i++) {
        messageDigest.reset();
        digest = messageDigest.digest(digest);
      }
    } catch (final NoSuchAlgorithmException e) {
      DebugLog.error(TAG, e.getMessage());
    }
    // DEFAULT flags, unlike NO_WRAP in newRandomToken, let the Android encoder add line breaks to
    // the output.
    return Base64.encodeToString(digest, Base64.DEFAULT);
  }

  /**
   * The separator is empty before the first item and decoded before each later one, so ["a","b"]
   * gives a + separator + b. Null input returns null and an empty list returns "".
   */
  public static String joinWithSeparator(List<String> stringList) {
    String result = null;

    if (stringList != null) {
      final StringBuilder builder = new StringBuilder();
      String separator = "";

      for (String item : stringList) {
        builder.append(separator).append(item);
        separator = decodeString(ENCODED_DATA[39], ENCODED_DATA[39] | 128, ENCODED_DATA[39]);
      }

      result = builder.toString();
    }

    return result;
  }

  public static List<String> splitToList(String msrString) {
    // String.split treats the decoded text as a regular expression and drops trailing empty
    // strings; the returned list is fixed-size, and null input returns null.
    return msrString == null ? null : Arrays.asList(msrString.split(decodeString(ENCODED_DATA[117], 154, ENCODED_DATA[47])));
  }
}

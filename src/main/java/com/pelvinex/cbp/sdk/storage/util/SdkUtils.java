/*
 * Static helpers for the SDK: logging of CbpError details and info messages, int and byte
 * conversion, device settings lookups, ID generation and array region comparison. Log text pieces
 * and settings names are rebuilt by decodeString from ENCODED_DATA, with seeds taken from table
 * entries, so table edits change every call site.
 */
package com.pelvinex.cbp.sdk.storage.util;

import android.content.Context;
import android.provider.Settings;

import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.facade.error.CbpError;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

public class SdkUtils {

    public static final String SEPARATOR = "_";

    public static final String LOG_TAG = "VTS_SDK";

    private static final byte[] ENCODED_DATA = {21, 67, -47, 36, 92, 12, -11, 13, -4, -7, -6, -6, 9, -6, -13, 1, 66, 12, -1, -4, 2, -38, 23, 13, -1, -19, 5, -3, -68, -3, 25, -27, -34, 34, 30, 13, -44, 44, -1, -4, 2, -83, 86, -23, 17, -84, 77, 0, 4, -85, 79, 1, -4, 6, -14, -6, 0, -2, 90, -92, 1, 66, 12, -1, -4, 2, -48, 43, -12, 0, -68, -3, 25, -27, 66, -3, 10, -1, 7, 8, -3, -5, -12, 12, -10, -7, 13, 1, -12, 0, -7, 15, -2, -13, 1, 79, -14, -5, 17, -5, -2, -44, 43, -12, 0, -68, -3, 25, -27, -3, -2, 11, -13, -16, 6, -13, 1, 64, 11, 2, -1, -14, 6, -12, 18, -12, 5, -2, -38, 26, -67, -3, 25, -27, 29, 6, 0, 2, -10, 4, -8, -72};

    private static int DECODE_OFFSET = 28;

    private static final String CLASS_NAME = SdkUtils.class.getName();

    public static void prepare() {
    }

    public static void init() {
    }

    /**
     * Reads big-endian two's-complement bytes and keeps the low 32 bits: {0x01, 0x00} gives 256
     * and {(byte) 0xFF} gives -1.
     */
    public static int bytesToInt(final byte[] intAsBytes) {
        return new BigInteger(intAsBytes).intValue();
    }

    public static void logError(final CbpError cbpError) {
        if (null != cbpError) {
            // One log line interleaves decoded text with the error code, message, reason code and
            // correlation ID.
            DebugLog.error(CLASS_NAME, decodeString(ENCODED_DATA[76], 53, ENCODED_DATA[16] - 1) + cbpError.getErrorCode() + decodeString(ENCODED_DATA[79], ENCODED_DATA[12], 53) + cbpError.getErrorMessage() + decodeString(ENCODED_DATA[76], 88, 53) + String.valueOf(cbpError.getReasonCode()) + decodeString(ENCODED_DATA[78], 110, 53) + cbpError.getCorrelationId() + decodeString(ENCODED_DATA[30], ENCODED_DATA[18], ENCODED_DATA[18] & 65));
        } else {
            // A null error produces a warning instead of an error log.
            DebugLog.warn(CLASS_NAME, decodeString(ENCODED_DATA[47], -ENCODED_DATA[31], -ENCODED_DATA[31] + 5));
        }
    }

    /**
     * Returns the shortest two's-complement form: 256 gives {1, 0}, 128 gives {0, -128}, -1 gives
     * {-1}; bytesToInt reverses it.
     */
    public static byte[] intToBytes(int i) {
        return BigInteger.valueOf(i).toByteArray();
    }

    public static void logInfo(String message) {
        // The message sits between two decoded pieces in one info log entry.
        DebugLog.info(CLASS_NAME, decodeString(ENCODED_DATA[124], 129, DECODE_OFFSET - 4) + message + decodeString(ENCODED_DATA[22] - 1, 69, 65));
    }

    public static String generateUniqueId(Context context) {
        String secureValue = Settings.Secure.getString(context.getContentResolver(), decodeString(ENCODED_DATA[44], ENCODED_DATA[47], ENCODED_DATA[47]));
        // The random UUID makes each call's result different; a null secure setting is
        // concatenated as "null".
        return UUID.randomUUID().toString() + decodeString(ENCODED_DATA[129], 110, ENCODED_DATA[20]) + secureValue + decodeString(ENCODED_DATA[129], 110, ENCODED_DATA[20]) + decodeString(DECODE_OFFSET & 119, 104, ENCODED_DATA[111]);
    }

    public static boolean isSystemSettingEnabled(Context context) {
        // A setting missing from the system table falls back to 0 and so reads as disabled.
        return Settings.System.getInt(context.getContentResolver(), decodeString(ENCODED_DATA[111], 73, ENCODED_DATA[47]), 0) != 0;
    }

    /**
     * Null and empty lists both give false.
     */
    public static boolean isNotEmpty(List<?> list) {
        return (list != null && !list.isEmpty()) && list.size() > 0;
    }

    public static boolean regionMatches(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
        if (first != null && second != null) {
            // Walks first from firstOffset and second from secondOffset in step; a length of zero
            // or less returns true without reading, and a range past either end throws
            // ArrayIndexOutOfBoundsException.
            for (int i = firstOffset; i < firstOffset + length; i++) {
                if (second[secondOffset++] != first[i]) {
                    return false;
                }
            }

            return true;
        } else {
            // A null first array counts as a match, a null second array does not
            return first == null;
        }
    }

    // Decodes a string from the packed byte table
    private static String decodeString(int lengthSeed, int indexSeed, int charSeed) {
        // Index is pre-incremented before each read, so the first entry used is indexSeed + 5;
        // length is 27 - lengthSeed and must be at least 1, and the first byte is 97 - charSeed.
        int index = indexSeed + 4;
        int current = 97 - charSeed;
        byte[] data = ENCODED_DATA;
        int length = 27 - lengthSeed;
        final byte[] out = new byte[length];
        final int last = length - 1;
        int pos = 0;
        if (data == null) {
            current = current + last + 1;
        }
        while (true) {
            out[pos] = (byte) current;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            index++;
            pos++;
            // Each byte is the previous one plus the table entry plus 1, so one changed entry
            // shifts every later character.
            current = data[index] + current + 1;
        }
    }
}

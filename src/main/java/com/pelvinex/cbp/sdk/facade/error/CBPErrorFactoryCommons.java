/*
 * Builds CbpError and TokenStatusError values from an SDKErrorType or from an existing error, and
 * reads a whole stream into a string. The error factories take the code and message from the
 * SDKErrorType and use an empty correlation id unless they copy one from an existing error. The
 * stream reader and its private decoder share a byte table that the static block fills at class
 * load.
 */
package com.pelvinex.cbp.sdk.facade.error;

import java.io.InputStream;
import java.util.Scanner;

public class CBPErrorFactoryCommons {

    private static final String CONTENT_TYPE_JSON;
    private static final byte[] encodedBytes;
    private static int decodeKey;
    private static final String TAG;
    
    // Decodes a string from encodedBytes.
    private static String decodeString(final int indexSeed, final int valueSeed, final int lengthSeed) {
        final byte[] data = CBPErrorFactoryCommons.encodedBytes;
        final int length = 30 - lengthSeed * 28;
        int index = 4 - indexSeed;
        int value = valueSeed * 5 + 92;
        final byte[] decoded = new byte[length];
        int position;
        if (data == null) {
            position = 0;
            value = length - value - 2;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            index++;
            if (++position == length) {
                return new String(decoded, 0);
            }
            value = value - data[index] - 2;
        }
    }
    
    /**
     * Returns the first token under the decoded delimiter, or "" when the stream holds no token.
     */
    static String convertStreamToString(final InputStream inputStream) {
        final Scanner scanner = new Scanner(inputStream).useDelimiter(decodeString(CBPErrorFactoryCommons.encodedBytes[8], CBPErrorFactoryCommons.encodedBytes[10], CBPErrorFactoryCommons.encodedBytes[8]).intern());
        if (scanner.hasNext()) {
            return scanner.next();
        }
        return "";
    }
    
    public static CbpError error(final int n, final String s, final ReasonCode reasonCode) {
        return new CbpError(n, s, reasonCode, "");
    }
    
    public static CbpError error(final SDKErrorType sdkErrorType, final ReasonCode reasonCode) {
        return error(sdkErrorType.getCode(), sdkErrorType.getMessage(), reasonCode);
    }
    
    public static TokenStatusError tokenError(final CbpError cbpError) {
        // All four fields are copied, so the correlation id of the source error is kept, unlike
        // the SDKErrorType overload below, which uses "".
        return new TokenStatusError(cbpError.getErrorCode(), cbpError.getErrorMessage(), cbpError.getReasonCode(), cbpError.getCorrelationId());
    }
    
    public static TokenStatusError tokenError(final SDKErrorType sdkErrorType, final ReasonCode reasonCode) {
        return new TokenStatusError(sdkErrorType.getCode(), sdkErrorType.getMessage(), reasonCode, "");
    }
    
    static {
        CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
        encodedBytes = new byte[] { 116, -32, -126, -29, 25, -17, -2, 2, 1, 4, 0, -21, 9, -8, -1, 61, -61, -11, 2, -1, 49, -42, -7, 5, -19, -3, 12, -17, 53, -26, -1, 12, 23, -13 };
        CBPErrorFactoryCommons.decodeKey = 8;
        TAG = CBPErrorFactoryCommons.class.getName();
    }
}

/*
 * Extends TvlEntry with a TokenKey and a reference string, and renders everything as text.
 * toString joins labels from decode with the key, the reference and values read through inherited
 * getters. The keys for every label are computed from entries of ENCODED and from seed, so the
 * table and seed are shared inputs to all labels.
 */
package com.pelvinex.cbp.sdk.token.tlv;

import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;

public class TokenTlvEntry extends TvlEntry {

    private TokenKey tokenKey;
    private String tokenRef;

    /**
     * Changing any entry can alter a label and also the keys that select other labels, since
     * toString reads its keys from this same table.
     */
    private static final byte[] ENCODED = {99, 19, -72, -84, 92, -92, 84, -2, -17, 13, 5, -18, 2, 17, -11, 6, -1, -26, 37,
            -9, -11, -43, -26, 92, -92, 65, 15, -7, -47, -26, 92, -92, 85, -7, 2, 2, -13, -1, 5, -6, 17, -19, 1, 10, -7,
            -23, 39, -8, -11, 3, 13, -56, -26, 92, -92, 84, -11, 4, -8, -18, 33, -19, 12, 3, -54, -26, 92, -92, 65, 19,
            -17, -41, -26, 92, -92, 67, 15, 7, -9, 4, -5, -8, 11, -17, 12, -51, -26, -5, -4, -6, 9, -35, 26, 20, -63,
            -26};
    private static int seed = 0x97;

    // Decodes a string from the encoded table.
    private static String decode(int lengthKey, int offsetKey, int valueKey) {
        // Builds lengthKey + 8 bytes: the first is valueKey * 84 + 32 and each next adds
        // ENCODED[index], starting at 87 - offsetKey and moving up. So lengthKey 0 reads seven
        // entries, and index + length - 1 must stay inside the table.
        int value = valueKey * 84 + 32;
        int length = lengthKey + 8;
        byte[] seg = ENCODED;
        int index = 87 - offsetKey;
        byte[] out = new byte[length];
        int pos;
        if (seg == null) {
            pos = 0;
            value = length + index;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (++pos == length) {
                // Interned, so repeated calls with the same keys yield the same String instance.
                return new String(out, 0).intern();
            }
            value += seg[index];
            index++;
        }
    }

    @Override
    public String toString() {
        // Null fields, including tokenKey and tokenRef, print as null through string
        // concatenation, and tokenKey contributes its own toString.
        return decode(ENCODED[12], ENCODED[12] - 2, ENCODED[42]) + tokenKey
                       + decode(ENCODED[15], ENCODED[60] + 1, ENCODED[42] - 1) + getTimeStamp()
                       + decode(seed & 0x78, (seed & 0x78) | 0x29, ENCODED[42] - 1) + getUnpredictableNumber()
                       + decode(ENCODED[42] - 1, (ENCODED[42] - 1) | 0x15, ENCODED[42] - 1) + getAtc()
                       + decode(ENCODED[62], ENCODED[6] - 1, ENCODED[42] - 1) + getTransactionType()
                       + decode(ENCODED[77], ENCODED[77] << 1, ENCODED[42] - 1) + getCryptogram()
                       + decode(ENCODED[42] - 1, (ENCODED[42] - 1) | 0x40, ENCODED[42] - 1) + tokenRef;
    }

    public TokenKey getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(TokenKey tokenKey) {
        this.tokenKey = tokenKey;
    }

    public void setTokenRef(String tokenRef) {
        this.tokenRef = tokenRef;
    }

    public String getTokenRef() {
        return tokenRef;
    }
}

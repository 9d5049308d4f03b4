/*
 * Provides a process-wide CryptoEngine that forwards each operation to a JniCrypto instance and
 * converts native failures into SDK exceptions. getInstance builds the single object, stores the
 * key alias and calls initialize, which keeps the Context, runs CryptoCapabilities.init and
 * creates the native crypto object. isValid must run before the symmetric, stored-key and signing
 * calls, because it derives the key and places it in CryptoCapabilities, which those calls read.
 * Log text, file names, preference keys and the database name are built at run time by
 * decodeString from the encodedStrings table. A native error whose message matches the
 * root-detection text clears the SDK's stored data, once per install.
 */
package com.pelvinex.cbp.cryptobridge;

import android.content.Context;

import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.crypto.CryptoOperations;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.crypto.CryptoAlgorithm;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.crypto.JniCrypto;
import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.exception.CryptoException;
import com.pelvinex.cbp.sdk.facade.exception.IllegalFlowException;
import com.pelvinex.cbp.sdk.facade.exception.RootDetectException;
import com.pelvinex.cbp.sdk.facade.util.StoreAndRetrieveKeys;
import com.pelvinex.cbp.sdk.facade.util.UtilityFunctions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CryptoBridge implements AesCryptoProvider, CryptoEngine {
    /**
     * Eight zero bytes, passed as the third argument to the native call in decryptWithKey.
     */
    static final byte[] zeroBlock = {0, 0, 0, 0, 0, 0, 0, 0};
    private static final String tag = CryptoBridge.class.getSimpleName();
    private static volatile CryptoEngine instance;
    /**
     * Not final, and used as decodeKey & 63 or decodeKey & 0x15e when building key arguments, so
     * changing it changes every string derived through those expressions.
     */
    private static int decodeKey = 243;
    /**
     * Source for every decodeString call; decodeString reads it by offset, so inserting or
     * removing entries shifts every string decoded after that point.
     */
    private static final byte[] encodedStrings = {39, 52, 46, 18, -15, -14, -2, 20, 67, -64, -12, 11, 69, -37, -43, 14, 1, 70, -37,
            -26, -7, -2, 8, 2, 55, -11, 16, -6, 44, -72, -9, 84, -84, 8, 14, 0, -9, 8, 70, -83, 6, 80, -67, 0, -6, 8,
            -14, 16, 70, -83, 13, 4, 70, -67, 4, -18, 20, 0, 2, -17, 15, 44, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6,
            29, -57, -9, 1, -1, 17, -12, 20, -19, 11, 3, -6, 65, -53, 4, -18, 16, -6, 44, -72, -9, 84, -72, -4, 79, -52,
            -24, -6, 3, 19, 0, -9, 8, 70, -44, -33, 12, 0, 56, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6, 29, -52, -14,
            9, 62, -53, 4, -18, 0, -5, 44, -33, -54, 6, 16, -13, 58, 27, 5, 61, -18, -40, 12, -38, -18, -9, 19, 31, 2,
            -13, -2, 16, -6, 29, -57, -9, 1, -1, 17, -12, 20, -5, -8, 12, 5, -3, -1, -12, -1, 71, -53, 4, -18, -38, -18,
            -9, 19, 31, 2, -13, -2, 16, -6, 29, -57, -9, 1, -1, 17, -12, 20, -19, 11, 3, -6, 16, -3, -1, -12, -1, 71,
            -53, 4, -18, 16, -6, 44, -72, -9, 84, -84, 8, 14, 0, -9, 8, 70, -83, 6, 80, -67, 0, -6, 8, -14, 16, 70, -83,
            13, 4, 70, -69, -2, -2, 8, 44, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6, 29, -57, -9, 1, -1, 17, -12, 20,
            -5, -8, 12, 54, -53, 4, -18, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6, 29, -56, -6, -3, 0, 22, -9, 6, 6, -6,
            -2, -2, 8, 56, -53, 4, -18, -1, 6, 12, -12, -12, 11, 3, 15, -12, -12, 31, -1, 1, -1, -13, 1, -11, 27, -18,
            16, -9, 0, 2, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6, 29, -52, 0, -16, 14, 7, -1, 7, -9, 6, 6, -6, -2, -2,
            8, 56, -53, 4, -18, 1, -11, 21, 7, -19, 58, -66, 3, -10, 1, 4, -4, 8, 72, -69, -11, 4, 3, 78, -70, 3, -8,
            10, -12, 18, -18, 16, 34, -28, -18, 20, 23, -25, -19, -38, -18, -9, 19, 31, 2, -13, -2, 16, -6, 29, -52, 0,
            -5, 62, -53, 4, -18, 0, 0, 0, -12, 0, 0, 1, -11, 21, 7, -19, 58, -66, 3, -10, 1, 4, -4, 8, 72, -69, -11, 4,
            3, 78, -70, -9, 1, -1, 17, -12, 20, -19, 11, 3, -6, 2, -13, 18, -1, -14, -1, 10, -2, 63, -53, 3, 1, -11, 21,
            7, -19, 58, -66, 3, -10, 1, 4, -4, 8, 72, -69, -11, 4, 3, 78, -68, -8, 12, -14, -6, 10, -3, 49, -28, -18,
            20};
    private CryptoOperations crypto;
    /**
     * Decoded each time a CryptoBridge is constructed, because field initializers run before the
     * constructor body.
     */
    private String label = decodeString(decodeKey & 0x15e, encodedStrings[66], 135);
    private Context context;
    private String keyAlias;

    private CryptoBridge() {
    }

    public static synchronized CryptoEngine getInstance(Context context) {
        // The alias is decoded from table entries on each call, but only the first call to reach
        // getInstance(Context, String) uses it.
        return getInstance(context, decodeString(encodedStrings[77], encodedStrings[66] - 1, 389));
    }

    // Builds a string from the encoded table: each next character is derived from the previous one and the table entry.
    private static String decodeString(int key, int lengthDelta, int tableOffset) {
        // The walk starts four entries past the given offset, and the first byte is key plus 32.
        // With lengthDelta 35 the size is 2, giving the bytes key+32 and then (key+32) -
        // table[tableOffset+4] + 1.
        int offset_internal = tableOffset + 4;
        int key_internal = key + 32;
        byte[] table = encodedStrings;
        // lengthDelta must be at most 36: a value of 37 gives an empty array, so writing index 0
        // fails, and a larger value makes the array size negative. The walk reads up to
        // table[tableOffset+4+size-2], and going past the end of the table throws
        // ArrayIndexOutOfBoundsException.
        int size = 37 - lengthDelta;
        byte[] charArr = new byte[size];
        int len = size - 1;
        int i;
        if (table == null) {
            i = -1;
            key_internal = len - key_internal + 1;
            offset_internal++;
        } else {
            i = -1;
        }
        while (true) {
            i++;
            // Each byte keeps only the low 8 bits of the running value, so the arithmetic wraps
            // modulo 256.
            charArr[i] = (byte) key_internal;
            if (i == len) {
                // The hibyte constructor with 0 turns each byte into the char 0 to 255 with the
                // same unsigned value. intern returns the pooled instance, so repeated decodes
                // share one String.
                return new String(charArr, 0).intern();
            }
            key_internal = key_internal - table[offset_internal] + 1;
            offset_internal++;
        }
    }

    public static synchronized CryptoEngine getInstance(Context context, String str) {
        // The alias is set and initialize runs before the object is assigned to the volatile
        // field, so no caller receives a bridge whose crypto field is still null. Later calls with
        // another Context or alias get the first instance unchanged.
        if (instance == null) {
            CryptoBridge bridge = new CryptoBridge();
            bridge.setKeyAlias(str);
            bridge.initialize(context);
            instance = bridge;
        }
        return instance;
    }

    // Removes the stored key files and the database of the SDK.
    private void deleteStoredData() {
        // Each entry is the files directory path with a decoded suffix appended directly, so any
        // path separator has to come from the suffix itself.
        List arrayList = new ArrayList();
        String absolutePath = this.context.getFilesDir().getAbsolutePath();
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[3], encodedStrings[3] | 0x161));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[3], 107));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[11], 233));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[363], encodedStrings[137]));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[40], 140));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[139], 170));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[327], 308));
        arrayList.add(absolutePath + decodeString(encodedStrings[60], encodedStrings[124], 258));
        try {
            // The database is removed before the files, and its failure is only logged, so the
            // file deletions still run.
            this.context.deleteDatabase(decodeString(encodedStrings[8], -encodedStrings[373], 425));
        } catch (Exception e) {
            DebugLog.log(tag, decodeString(decodeKey & 63, encodedStrings[35], encodedStrings[277]) + e.getLocalizedMessage());
        }
        Iterator it = arrayList.iterator();
        // Each delete is attempted separately, and an exception on one file is logged without
        // stopping the rest of the loop. Files that do not exist are skipped.
        while (it.hasNext()) {
            File file = new File((String) it.next());
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e2) {
                    DebugLog.log(tag, decodeString(decodeKey & 63, encodedStrings[51], 201) + file + decodeString(encodedStrings[35], encodedStrings[35] | 0x23, encodedStrings[343]) + e2.getLocalizedMessage());
                }
            }
        }
    }

    private void initialize(Context context) {
        this.context = context;
        // The Context is stored before CryptoCapabilities.init is called, and JniCrypto is created
        // last.
        CryptoCapabilities.init(context);
        this.crypto = new JniCrypto();
    }

    // Maps a native error message to an SDK exception; on root detection the stored data is wiped once.
    private void handleNativeError(String str) {
        // Matching ignores case, and a null message skips both comparisons and falls to the
        // generic CryptoException.
        if (str != null && str.equalsIgnoreCase(decodeString(decodeKey & 63, encodedStrings[50], encodedStrings[31]))) {
            if (!UtilityFunctions.retrieveBooleanFromPreference(decodeString(decodeKey & 63, encodedStrings[50], encodedStrings[50] | 0x110))) {
                // The preference flag is saved before the wipe, so a later root detection skips
                // deleteStoredData even if this wipe fails partway. Every branch of this method
                // throws, so it never returns normally.
                UtilityFunctions.saveBooleanInSharedPreference(decodeString(decodeKey & 63, encodedStrings[50], encodedStrings[50] | 0x110), true);
                deleteStoredData();
            }
            throw new RootDetectException();
        } else if (str == null || !str.equalsIgnoreCase(decodeString(decodeKey & 63, encodedStrings[60], encodedStrings[35]))) {
            throw new CryptoException(SDKErrorType.CRYPTO_EXCEPTION, ReasonCode.SDK_EXCEPTION);
        } else {
            throw new CryptoException(SDKErrorType.INVALID_INPUT_FOR_SCRUB_AND_FREE, ReasonCode.SDK_EXCEPTION);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initializeKeys(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        try {
            DebugLog.debug(tag, decodeString(decodeKey & 63, encodedStrings[26], 395));
            // The three arrays go straight to the native call. Any exception is passed to
            // handleNativeError, so the caller receives RootDetectException or CryptoException.
            this.crypto.g(bArr, bArr2, bArr3);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isValid(String str) {
        // If a key is already set, str is ignored and no derivation takes place. A derivation
        // failure leaves through handleNativeError as an exception, before setKey is reached.
        if (!CryptoCapabilities.isKeySet()) {
            byte[] derivedKey = deriveKey(str);
            DebugLog.log(tag, decodeString(36, -encodedStrings[19], 125));
            CryptoCapabilities.setKey(derivedKey);
        }
        return CryptoCapabilities.isKeySet();
    }

    @Override
    public byte[] encrypt(byte[] bArr) {
        try {
            // Needs the key that isValid stored. Because handleNativeError throws on every path, a
            // native failure reaches the caller as RootDetectException or CryptoException rather
            // than as a null return. hash, verify, unseal, encryptWithKey, decryptWithKey and
            // encryptWithStoredKey follow the same pattern.
            bArr = this.crypto.b(CryptoCapabilities.getKey(), bArr);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    @Override
    public byte[] encryptWithParams(byte[] bArr, CryptoAlgorithm cryptoAlgorithm) {
        byte[] bArr2 = null;
        try {
            DebugLog.debug(tag, decodeString(decodeKey & 63, encodedStrings[40], 436));
            // Switching on a null cryptoAlgorithm throws NullPointerException inside the try, so
            // it is handled by handleNativeError like a native failure. A constant other than
            // these two leaves the result null.
            switch (cryptoAlgorithm) {
                case SYMMETRIC:
                    bArr2 = this.crypto.c(CryptoCapabilities.getKey(), bArr);
                    break;
                case ASYMMETRIC:
                    bArr2 = this.crypto.i(bArr);
                    break;
            }
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
        }
        return bArr2;
    }

    @Override
    public byte[] encryptWithPassphrase(byte[] bArr, String str, String str2) {
        byte[] bArr2 = null;
        try {
            // Takes the data and both strings as given, and calls native o. sealWithPassphrase has
            // the same shape but calls native p.
            bArr2 = this.crypto.o(bArr, str, str2);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
        }
        return bArr2;
    }

    @Override
    public byte[] encryptWithKey(byte[] bArr, byte[] bArr2) {
        try {
            bArr = this.crypto.f(bArr, bArr2);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    @Override
    public void wipe(byte[] bArr) {
        try {
            this.crypto.k(bArr);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
        }
    }

    public byte[] deriveKey(String str) {
        try {
            DebugLog.debug(tag, decodeString(decodeKey & 63, encodedStrings[23], 337));
            // A null str throws NullPointerException from getBytes inside the try, so it reaches
            // handleNativeError and becomes a CryptoException.
            return this.crypto.a(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public byte[] decryptWithParams(byte[] bArr, CryptoAlgorithm cryptoAlgorithm) {
        byte[] decrypted;
        // This switch sits outside any try, so a null cryptoAlgorithm throws NullPointerException
        // directly to the caller, unlike encryptWithParams. Only the SYMMETRIC branch is wrapped
        // by handleNativeError.
        switch (cryptoAlgorithm) {
            case SYMMETRIC:
                try {
                    decrypted = this.crypto.d(CryptoCapabilities.getKey(), bArr);
                    break;
                } catch (Exception e) {
                    DebugLog.error(tag, e.getLocalizedMessage());
                    handleNativeError(e.getLocalizedMessage());
                    return null;
                }
            case ASYMMETRIC:
                // Goes through encrypt, so it also uses the stored key and encrypt's error
                // handling.
                decrypted = encrypt(bArr);
                break;
            default:
                decrypted = null;
                break;
        }
        return decrypted;
    }

    @Override
    public byte[] sealWithPassphrase(byte[] bArr, String str, String str2) {
        byte[] bArr2 = null;
        try {
            bArr2 = this.crypto.p(bArr, str, str2);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
        }
        return bArr2;
    }

    @Override
    public byte[] decryptWithKey(byte[] bArr, byte[] bArr2) {
        try {
            // The caller's two arrays go first and zeroBlock always goes in the third position.
            bArr = this.crypto.e(bArr, bArr2, zeroBlock);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    public void setKeyAlias(String str) {
        this.keyAlias = str;
    }

    @Override
    public byte[] hash(byte[] bArr) {
        try {
            bArr = this.crypto.l(bArr);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    @Override
    public byte[] verify(byte[] bArr, byte[] bArr2) {
        try {
            bArr = this.crypto.h(bArr, bArr2);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    @Override
    public byte[] sealString(String str) {
        byte[] sealed;
        // The data is sealed only if the file named by the decoded string exists. Otherwise
        // IllegalFlowException is thrown without any native call.
        if (new StoreAndRetrieveKeys(decodeString(encodedStrings[354] + 1, -encodedStrings[19], (-encodedStrings[19]) | 0x185)).fileExists()) {
            try {
                // A null str fails in getBytes inside the try and comes out as a CryptoException
                // through handleNativeError.
                sealed = this.crypto.q(str.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                DebugLog.error(tag, e.getLocalizedMessage());
                handleNativeError(e.getLocalizedMessage());
                sealed = null;
            }
            return sealed;
        }
        throw new IllegalFlowException(SDKErrorType.ON_BOARD_DSK_OR_ON_BOARD_DEVICE_KEYS_NOT_CALLED);
    }

    @Override
    public byte[] unseal(byte[] bArr) {
        try {
            bArr = this.crypto.n(bArr);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    @Override
    public byte[] encryptWithStoredKey(byte[] bArr) {
        try {
            bArr = this.crypto.m(CryptoCapabilities.getKey(), bArr);
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            bArr = null;
        }
        return bArr;
    }

    /**
     * The stored-key cipher is its own inverse (as decryptWithParams ASYMMETRIC relies on).
     */
    @Override
    public byte[] decrypt(byte[] bArr) {
        return encrypt(bArr);
    }

    /**
     * The server echoes a nonce sealed with the onboarded key; it verifies when it unseals.
     */
    @Override
    public boolean verifyNonce(String nonce) {
        // Null or empty input returns false without decoding. Text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException, which is not caught here.
        if (nonce == null || nonce.length() == 0) {
            return false;
        }
        // A native failure in unseal throws through handleNativeError instead of returning null,
        // so false comes only from empty input or from a null result returned by the native call
        // itself.
        return unseal(android.util.Base64.decode(nonce, android.util.Base64.NO_WRAP)) != null;
    }

    /**
     * TLV (1-byte tag, 2-byte little-endian length) of the device keys and certificate ids read
     * from the confidentiality (first) and integrity (second) certificates.
     */
    @Override
    public byte[] getDeviceCertsTlv(byte[] bArr, byte[] bArr2) {
        try {
            java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
            java.security.cert.X509Certificate confidentiality = (java.security.cert.X509Certificate)
                    factory.generateCertificate(new java.io.ByteArrayInputStream(bArr));
            java.security.cert.X509Certificate integrity = (java.security.cert.X509Certificate)
                    factory.generateCertificate(new java.io.ByteArrayInputStream(bArr2));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Records are written as keys for tags 0 and 1 in confidentiality-then-integrity
            // order, and serials for tags 2 and 3 in integrity-then-confidentiality order. Serials
            // are lowercase hex from BigInteger.toString(16), without leading zeros.
            writeTlv(out, 0, confidentiality.getPublicKey().getEncoded());
            writeTlv(out, 1, integrity.getPublicKey().getEncoded());
            writeTlv(out, 2, integrity.getSerialNumber().toString(16).getBytes(StandardCharsets.UTF_8));
            writeTlv(out, 3, confidentiality.getSerialNumber().toString(16).getBytes(StandardCharsets.UTF_8));
            return out.toByteArray();
        } catch (java.security.cert.CertificateException e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            throw new CryptoException(SDKErrorType.CRYPTO_EXCEPTION, ReasonCode.SDK_EXCEPTION);
        }
    }

    private static void writeTlv(java.io.ByteArrayOutputStream out, int tag, byte[] value) {
        // The tag keeps only its low 8 bits. The length follows, low byte first: 300 bytes
        // (0x012C) is written as 0x2C then 0x01. Values longer than 65535 bytes keep only the low
        // 16 bits of their length.
        out.write(tag);
        out.write(value.length & 0xff);
        out.write((value.length >> 8) & 0xff);
        out.write(value, 0, value.length);
    }

    @Override
    public byte[] sign(String str) {
        try {
            // Uses the same native f call as encryptWithKey, with the stored key as the first
            // argument and the UTF-8 bytes of str as the second.
            return this.crypto.f(CryptoCapabilities.getKey(), str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLog.error(tag, e.getLocalizedMessage());
            handleNativeError(e.getLocalizedMessage());
            return null;
        }
    }
}

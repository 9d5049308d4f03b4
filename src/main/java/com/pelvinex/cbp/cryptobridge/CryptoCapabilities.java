package com.pelvinex.cbp.cryptobridge;

import android.content.Context;

/**
 * Holds the storage key derived for this process (CryptoBridge.isValid sets it once).
 */
public class CryptoCapabilities {
    private static Context context;
    private static byte[] key;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static boolean isKeySet() {
        return key != null;
    }

    public static void setKey(byte[] derivedKey) {
        key = derivedKey;
    }

    public static byte[] getKey() {
        return key;
    }

    /**
     * True once the bridge is set up with a key, so the symmetric (native) path can be used.
     */
    public static boolean isAvailable() {
        return context != null && key != null;
    }
}

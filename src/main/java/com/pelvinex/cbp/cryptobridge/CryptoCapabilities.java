package com.pelvinex.cbp.cryptobridge;

import android.content.Context;

import com.pelvinex.cbp.sdk.VisaSdkBase;

/**
 * Holds the storage key derived for this process (CryptoBridge.isValid sets it once, at the
 * first use when no init ran).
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
        if (key == null && context != null) VisaSdkBase.initStorageKey(context);
        return key;
    }

    /**
     * True once the bridge is set up with a key, so the symmetric (native) path can be used.
     */
    public static boolean isAvailable() {
        return context != null && key != null;
    }
}

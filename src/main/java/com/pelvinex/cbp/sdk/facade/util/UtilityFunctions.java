/*
 * Keeps booleans in a private preferences file named after this class's fully qualified name. A
 * key never saved reads as false, and commit writes synchronously.
 */
package com.pelvinex.cbp.sdk.facade.util;

import android.content.Context;

/**
 * Boolean flags the SDK keeps in its own shared preferences file.
 */
public class UtilityFunctions {
    private static final String PREFS = UtilityFunctions.class.getName();

    public static boolean retrieveBooleanFromPreference(String key) {
        return ContextHelper.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static void saveBooleanInSharedPreference(String key, boolean value) {
        ContextHelper.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }
}

/*
 * Opens the named app-private SharedPreferences file and returns a new editor; its changes persist
 * only after the caller commits or applies them.
 */
package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsEditors {

    public static SharedPreferences.Editor getPrefsEditor(Context context, String prefsFileName) {

        SharedPreferences serverNumbersPrefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

        return serverNumbersPrefs.edit();
    }
}

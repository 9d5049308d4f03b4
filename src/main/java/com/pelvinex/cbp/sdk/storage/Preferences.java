/*
 * Wraps one private SharedPreferences file that holds two boolean flags. Each flag is read with a
 * default of true and written with a synchronous commit. The file name and both key names are
 * rebuilt at run time by decode from the static byte table. A setter and its getter address the
 * same key only because they pass identical decode arguments.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    SharedPreferences prefs;
    private static final byte[] ENCODED_NAMES = new byte[] {33, -97, 61, -100, -17, 5, -14, 15, 0, -15, -1, -1, 4, -14, 20, -7, -11, 9, -19, 1, -1, 7, -12, -14, 20, -7, -11, 9, -19, 1, -1};
    private static int seed = 0xE8;

    /**
     * Builds kl*3+8 bytes. The first byte is m+100, and each later byte adds the next table entry
     * plus 2, reading from index off+5 onward. The deprecated String(byte[], int) constructor with
     * high byte 0 turns each byte into one char. Arguments that run past the table's end throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(int m, int kl, int off) {
        int o = off + 4;
        int i = 0;
        int k = m + 100;
        byte[] b = new byte[kl * 3 + 8];
        int oj = b.length - 1;

        if (ENCODED_NAMES == null) {
            k = o + oj + 2;
        }

        while (true) {
            o++;
            b[i] = (byte) k;
            if (i == oj) {
                break;
            }

            i++;
            k = ENCODED_NAMES[o] + k + 2;
        }

        return new String(b, 0);
    }

    public Preferences(Context context) {
        int ln = ENCODED_NAMES[7];

        int off = ENCODED_NAMES[10];
        int kl = ENCODED_NAMES[8];
        String prefsName = decode(ln, kl, off);
        // The mode value 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences(prefsName.intern(), 0);
    }

    public void setFlag(boolean isFlagEnabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        int ln = seed & 0x1E;

        int kl = ENCODED_NAMES[19];
        int off = ENCODED_NAMES[7] + 1;
        editor.putBoolean(decode(ln, kl, off).intern(), isFlagEnabled);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public boolean isFlag() {
        boolean b = true;
        // Uses the same decode arguments as setFlag, and returns true when the key has never been
        // written.
        return this.prefs.getBoolean(decode(seed & 0x1E, ENCODED_NAMES[19], ENCODED_NAMES[7] + 1).intern(), b);
    }

    public void setAlternateFlag(boolean isAlternateFlagEnabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        int ln = ENCODED_NAMES[8];
        int kl = ENCODED_NAMES[19];
        // The same ln, kl and off derivation appears in isAlternateFlag, so both methods address
        // one key.
        int off = kl + 5;
        editor.putBoolean(decode(ln, kl, off).intern(), isAlternateFlagEnabled);
        editor.commit();
    }

    public boolean isAlternateFlag() {
        int ln = ENCODED_NAMES[8];
        int kl = ENCODED_NAMES[19];
        int off = kl + 5;
        return this.prefs.getBoolean(decode(ln, kl, off).intern(), true);
    }
}

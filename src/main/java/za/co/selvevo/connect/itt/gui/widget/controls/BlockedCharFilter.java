/*
 * Input filter that accepts an insertion only when every inserted character passes
 * TextInputControl.isAlphanumeric or appears in a fixed punctuation and whitespace set; otherwise
 * it drops the whole insertion.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.text.InputFilter;
import android.text.Spanned;

final class BlockedCharFilter implements InputFilter {

    final AlphaNumericTextBoxControl owner;

    BlockedCharFilter(AlphaNumericTextBoxControl owner) {
        this.owner = owner;
    }

    @Override
    public final CharSequence filter(final CharSequence source, int start, int end, final Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            final char charAt = source.charAt(i);
            if (TextInputControl.isAlphanumeric(charAt)) continue;
            // Allowed punctuation and whitespace
            if ("!@#$%&*()_+-={}|[]\\:\";'<>?,./ \n".indexOf(charAt) != -1) continue;
            // One disallowed character discards the entire inserted range rather than just that
            // character, so pasting "ab~" inserts nothing; returning null below keeps the source
            // as typed.
            return "";
        }
        return null;
    }
}

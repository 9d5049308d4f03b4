/*
 * Input filter for the suggestion field that accepts an insertion only when every character is an
 * ASCII letter or digit per SuggestionTextControl.isAllowedChar, or is in a fixed punctuation and
 * whitespace set.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.text.InputFilter;
import android.text.Spanned;

final class SuggestionInputFilter implements InputFilter {
    final SuggestionTextControl owner;
    SuggestionInputFilter(SuggestionTextControl owner) {
        this.owner = owner;
    }

    @Override
    public final CharSequence filter(final CharSequence source, int start, int end, final Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            final char charAt = source.charAt(i);
            if (SuggestionTextControl.isAllowedChar(charAt)) continue;
            // Allowed punctuation and whitespace
            if ("!@#$%&*()_+-={}|[]\\:\";'<>?,./ \n".indexOf(charAt) != -1) continue;
            // Any other character, such as '~' or an accented letter, drops the whole inserted
            // range.
            return "";
        }
        return null;
    }
}

/*
 * Used as an InputFilter on edits, it limits the SMS compose text to 160 by the length that
 * ViewUtils.lengthWithNewlines measures.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import za.co.selvevo.connect.itt.util.ViewUtils;

final class SmsLengthInputFilter implements InputFilter {
    final TemplateSMSComposeActivity activity;

    SmsLengthInputFilter(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    // Trims the inserted text so that the message stays within 160 characters
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int end2 = end;
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(dest);
            builder.replace(dstart, dend, source, start, end);
            // Builds the text as it would be after the edit. When that text fits, null is
            // returned, which keeps the edit unchanged.
            if (ViewUtils.lengthWithNewlines(builder.toString().toCharArray()) > 160) {
                // Drops inserted characters one at a time from the end until the result fits. If
                // none fit, end2 reaches start and an empty insertion is returned.
                while (end2 > start && ViewUtils.lengthWithNewlines(new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end2).toString().toCharArray()) > 160) {
                    end2--;
                }
                return new SpannableStringBuilder(source, start, end2);
            }
        } catch (Throwable th) {
        }
        // Also reached after any exception, which leaves the edit as typed.
        return null;
    }
}

/*
 * Caps the conversation message at 160 as counted by ViewUtils.lengthWithNewlines: it builds the
 * text an edit would produce and, when that is too long, drops characters from the end of the
 * inserted text until it fits.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import za.co.selvevo.connect.itt.util.ViewUtils;

final class SmsLengthInputFilter2 implements InputFilter
{
    final TemplateSMSConversationViewActivity activity;

    SmsLengthInputFilter2(final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend)
    {
        // Null tells the EditText to accept the edit unchanged, which is the outcome when the text
        // fits or when anything below throws.
        CharSequence result = null;

        try
        {
            SpannableStringBuilder sb = new SpannableStringBuilder(dest);

            sb.replace(dstart, dend, source, start, end);

            String stringAfterFilter = sb.toString();

            int length = ViewUtils.lengthWithNewlines(stringAfterFilter
                    .toCharArray());

            if (length > 160)
            {
                // Trims one character at a time, rebuilding from dest: with 158 already counted
                // and one unit per letter, pasting "hello" is cut to "he", reaching 160.
                while (end > start)
                {
                    if (length <= 160)
                    {
                        break;
                    }

                    end--;

                    sb = new SpannableStringBuilder(dest);

                    sb.replace(dstart, dend, source, start, end);

                    stringAfterFilter = sb.toString();

                    length = ViewUtils.lengthWithNewlines(stringAfterFilter
                            .toCharArray());
                }

                // If nothing fits, end reaches start and the empty replacement rejects the
                // insertion.
                result = new SpannableStringBuilder(source, start, end);
            }
        }
        catch (Throwable t)
        {
            // intentional do-nothing
        }

        return result;
    }
}

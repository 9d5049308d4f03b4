package fnb.filter;

import java.util.Locale;
import java.util.regex.Matcher;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

/**
 * Default matcher does a basic search on a list entity against
 * the T9 search parameter
 */
final class DefaultMatcher implements ItemMatcher
{
    DefaultMatcher()
    {
    }

    @Override
    public final boolean matches(final String prefix, final Template.TemplateElement template, final DataEntity entity)
    {
        // A null prefix is treated as empty, and empty matches every entity.
        String prefixString = prefix == null ? "" : prefix.trim().toLowerCase(Locale.UK);
        char[] prefixArray = prefixString.toCharArray();

        boolean pass = false;

        // Nothing to check - just show all
        if (prefixString.equals(""))
        {
            pass = true;
        }
        else if (template != null)
        {
            // Loop through all the text elements in the listitem
            for (String key : template.getAttributeNames())
            {
                // The icon holds no searchable text
                if ("iconid".equals(key))
                    continue;

                String fieldValue = entity.getField(template.getAttribute(key));

                if (fieldValue != null)
                {
                    String spacedValue = fieldValue.toLowerCase(Locale.UK).trim();

                    // Remove all spaces, round brackets and dashes
                    fieldValue = fieldValue.toLowerCase(Locale.UK).trim().replaceAll(" ", "").replaceAll("[()]", "")
                            .replaceAll("-", "");

                    // Matches when the cleaned field value starts with the prefix.
                    if (fieldValue.startsWith(prefixString))
                    {
                        pass = true;
                        break;
                    }

                    // Check cell numbers
                    Matcher phoneMatcher = T9Filter.PHONE_PATTERN.matcher(fieldValue);
                    // For a value with a leading 27 or +27, the prefix is compared with the rest.
                    // A prefix starting with 0 is compared without it, so "082" matches
                    // "+27821234567".
                    if (phoneMatcher.matches())
                    {
                        if(phoneMatcher.group(1).startsWith(prefixString))
                        {
                            pass = true;
                            break;
                        }
                        else if (prefixString.startsWith("0") && phoneMatcher.group(1).startsWith(prefixString.substring(1)))
                        {
                            pass = true;
                            break;
                        }
                    }

                    String[] words = spacedValue.split("\\s+"); // the words of each field

                    // Check each char of the prefix against the first letter of each word of the field
                    int i = 0;
                    // Each prefix character must equal the first character of the word in the same
                    // position. A prefix longer than the word count fails.
                    for (char prefixChar : prefixArray)
                    {
                        if (i++ >= words.length)
                        {
                            pass = false;
                            break;
                        }

                        String word = words[i - 1];

                        if(word.length() <= 0 || word.charAt(0) != prefixChar)
                        {
                            pass = false;
                            break;
                        }

                        pass = true;
                    }

                    // One matching field is enough; later fields are skipped.
                    if (pass) break;
                }
            }
        }

        return pass;
    }
}

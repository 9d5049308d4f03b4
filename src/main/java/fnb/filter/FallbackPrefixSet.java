/*
 * Starts holding only the empty string, so the first keypad digit expands to just its own letters.
 */
package fnb.filter;

import java.util.HashSet;

final class FallbackPrefixSet extends HashSet<String>
{
    final T9Filter            owner;

    FallbackPrefixSet(T9Filter filter)
    {
        owner = filter;
        add("");
    }
}

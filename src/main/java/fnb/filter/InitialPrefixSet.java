/*
 * Starts holding only the empty string, which the default matcher passes for every entity.
 */
package fnb.filter;

import java.util.HashSet;

final class InitialPrefixSet extends HashSet<String>
{
    final T9Filter            owner;

    InitialPrefixSet(T9Filter filter)
    {
        owner = filter;
        add("");
    }
}

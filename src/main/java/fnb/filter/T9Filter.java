package fnb.filter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class T9Filter extends Filter
{
    private final static String   TAG            = T9Filter.class.getSimpleName();
    /**
     * Letters per keypad digit, indexed by the digit; 0 and 1 stand only for themselves. For
     * example, "23" expands to the nine strings ad, ae, af, bd ... cf.
     */
    private final static String[][]KEYPAD_LETTERS = new String[][]
                                                {
                                                  {"0"}        // 0
                                                , {"1"}        // 1
                                                , {"a", "b", "c"} // 2
                                                , {"d", "e", "f"} // 3
                                                , {"g", "h", "i"} // 4
                                                , {"j", "k", "l"} // 5
                                                , {"m", "n", "o"} // 6
                                                , {"p", "q", "r", "s"} // 7
                                                , {"t", "u", "v"} // 8
                                                , {"w", "x", "y", "z"} // 9
                                                };
    /**
     * An optional "+" and then "27" at the start; group 1 is the rest of the digits. For example,
     * "+27821234567" gives "821234567".
     */
    static final Pattern          PHONE_PATTERN  = Pattern.compile("^(?:(?:\\+)?27)(\\d+)");

	private final ResultSink              source;
	private final Template.TemplateElement element;
    private final ItemMatcher matchStrategy;

    /**
     * Maps each digit prefix to the letter strings it can spell. The set is later narrowed to
     * those that actually matched.
     */
    private final Map<String, Set<String>>    prefixCache = new HashMap<String, Set<String>>();
    /**
     * Maps each digit prefix to its filtered list, so the next keystroke only narrows the shorter
     * prefix's result.
     */
    private final Map<String, List<DataEntity>> resultCache = new HashMap<String, List<DataEntity>>();

    public T9Filter(ResultSink sink, Template.TemplateElement element)
    {
        this(sink, element, new DefaultMatcher());
    }

	private T9Filter(ResultSink sink, Template.TemplateElement element, ItemMatcher matcher)
	{
		this.source = sink;
		this.element = element;
        this.matchStrategy = matcher;
	}

    /**
     * Clear last char from CharSequence
     *
     * @param cs the CharSequence
     * @return First part of CharSequence
     */
    private static String dropLastChar(CharSequence cs)
    {
        // Null and empty both give "".
        int len = (cs == null) ? 0 : cs.length();
        if (len <= 0)
            return "";
        else
            return cs.subSequence(0, len - 1).toString();
    }

    /**
     * The filter method of the filter grepping the former filtered items based on the new prefix
     * (Additional key-stroke)
     *
     * @param prefix      The current prefix
     * @param unfiltered the items to filter when no cached result exists for the shorter prefix
     * @return the filtered items (after grepping the last list)
     */
    private List<DataEntity> filterByPrefix(String prefix, List<DataEntity> unfiltered)
    {
        // Only digits stay, so every cache key is all digits and the parseInt in cachePrefixes
        // sees a single digit.
        prefix = prefix.replaceAll("\\D+","").toLowerCase(Locale.UK);

        String oneCharShorter = dropLastChar(prefix);
        String twoCharsShorter = prefix != null && prefix.length() > 1 ? dropLastChar(prefix) : "";

        // A missing shorter entry means the input is not a continuation of the cached one, so both
        // caches are dropped together.
        if (!prefixCache.containsKey(twoCharsShorter))
        {
            prefixCache.clear();
            resultCache.clear();
        }

        cachePrefixes(prefix);

        // Prefixes
        Set<String> prefixes = prefixCache.get(prefix);
        // A set holding only "". With the default matcher an empty prefix matches every entity.
        if(prefixes == null)
            prefixes = new InitialPrefixSet(this);

        // Filtered Items List/Set
        List<DataEntity> filteredList = new ArrayList<DataEntity>();
        Set<String> completePrefixes = new HashSet<String>();

        // A longer prefix can only narrow, so the one-shorter result is the starting list. Without
        // it, filtering starts from a copy of the full list, leaving the caller's list untouched.
        List<DataEntity> unprocessedList = resultCache.get(oneCharShorter);
        if (unprocessedList == null)
        {
            resultCache.clear();
            unprocessedList = new ArrayList<DataEntity>(unfiltered);
        }

        for (DataEntity entity : unprocessedList)
        {
            // Match on prefixes (can be constructed from a few keystrokes until certain length)
            boolean found = false;
            // The first letter combination that matches wins and is remembered for the next
            // keystroke.
            for(String prefixIter : prefixes)
            {
                if (matchStrategy.matches(prefixIter, element, entity))
                {
                    filteredList.add(entity);
                    completePrefixes.add(prefixIter);
                    found = true;
                    break;
                }
            }

            // Otherwise the raw digits are tried, e.g. against a phone number.
            if (!found && matchStrategy.matches(prefix, element, entity))
                filteredList.add(entity);
        }

        // Keep complete prefixes for next search
        if(prefixCache.get(prefix) != null)
            prefixCache.put(prefix, completePrefixes);

        resultCache.put(prefix, filteredList);
        return filteredList;
    }

    /**
     * Builds the letter combinations for prefix, recursing first to fill in any missing shorter
     * prefixes.
     */
    private void cachePrefixes(String prefix)
    {
        // Get the previous prefix (the latest key-stroke (user pressing a keypad key) is excluded)
        String oneCharShorter = dropLastChar(prefix);

        if (!ViewUtils.isBlankOrNull(prefix))
        {
            // The last digit typed; for a single character it is the whole prefix.
            String digit = oneCharShorter.length() > 0 ? prefix.substring(oneCharShorter.length()) : prefix;
            int index = Integer.parseInt(digit);

            Set<String> prefixList = prefixCache.get(oneCharShorter);
            // Recursion stops at the empty string, whose combinations are just "".
            if (prefixList == null && !oneCharShorter.equals(""))
                cachePrefixes(oneCharShorter);

            // Get the previous possible prefixes
            prefixList = prefixCache.get(oneCharShorter);
            if(prefixList == null)
                prefixList = new FallbackPrefixSet(this);

            // The letters a digit stands for
            String[] letters = KEYPAD_LETTERS[index];

            Set<String> keyLetters = new HashSet<String>();
            for(String letter : prefixList)
                for(String character : letters)
                    keyLetters.add(letter + character);

            // A leading 0 also adds the prefix with "+27" in its place, e.g. "082" adds "+2782".
            Pattern PREFIX_REGEX = Pattern.compile("^0");
            if (PREFIX_REGEX.matcher(prefix).find())
                keyLetters.add(PREFIX_REGEX.matcher(prefix).replaceAll("+27"));

            // Put all current prefixes to the prefixCache
            prefixCache.put(prefix, keyLetters);
        }
    }

	/*! @brief Filters the items of the result sink by the keypad input, reusing cached results.
	 *  @param constraint the keypad input
	 *  @return FilterResults (the filtered items and their count)
	 */
    @Override
	protected synchronized FilterResults performFiltering(CharSequence constraint)
	{
        // Synchronized because both caches are plain HashMaps and Filter calls this on a worker
        // thread.
        List<DataEntity> unprocessedList = source.getItems();
        List<String> unprocessedInputList = new ArrayList<String>();

        // determine the word
        char[] chars = constraint == null ? new char[]{} : constraint.toString().trim().toCharArray();
        String input = "";

        // Empty input resets both caches and returns the full item list.
        if (chars.length == 0)
        {
            prefixCache.clear();
            resultCache.clear();
        }

        // Walks the growing prefixes of the input, e.g. "8", "82", "823". A cached one replaces
        // the starting list; the others are queued in order.
        for(char currentChar : chars)
        {
            input += currentChar;

            if(resultCache.containsKey(input))
                unprocessedList = resultCache.get(input);
            else
                unprocessedInputList.add(input);
        }

        // Each queued prefix narrows the result of the one before it.
        for(String prefix : unprocessedInputList)
            unprocessedList = filterByPrefix(prefix, unprocessedList);

        FilterResults results = new FilterResults();
        results.count = unprocessedList.size();
        results.values = unprocessedList;

	    return results;
	}

	/*! @brief Publish the results to the result sink
	 */
    @Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		// Runs on the UI thread; values is the list stored by performFiltering.
		if (results != null && results.values != null)
		{
			source.showResults((List<DataEntity>)results.values, constraint == null ? null : constraint.toString());
		}
	}

}

/*
 * Orders SuggestionItem objects by sortKey, ignoring case, placing null keys before non-null ones.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import java.util.Comparator;

public final class SuggestionComparator implements Comparator {
    final SuggestionTextControl owner;

    public SuggestionComparator(SuggestionTextControl owner) {
        this.owner = owner;
    }
    @Override
    public final int compare(Object leftObject, Object rightObject) {
        SuggestionItem left = (SuggestionItem) leftObject;
        SuggestionItem right = (SuggestionItem) rightObject;
        String leftKey = left.sortKey;
        String rightKey = right.sortKey;
        // Two null keys compare equal; e.g. "apple" against "Banana" gives a negative result, and
        // null against "apple" gives -1. Any argument that is not a SuggestionItem fails the cast.
        int result = leftKey != null && rightKey != null ? leftKey.compareToIgnoreCase(rightKey) : (leftKey == null) && (rightKey != null) ? -1 : leftKey != null && rightKey == null ? 1 : 0;
        return result;
    }
}

package fnb.adapter;

import fnb.listitem.BaseItem;

import java.util.Comparator;

/**
 * Compares two BaseItems by the value of the named field of their entities,
 * ignoring case. Items without a value sort first.
 */
public final class FieldComparator implements Comparator {

    private final String fieldName;

    public FieldComparator(String label) {
        fieldName = label;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        // A non-BaseItem argument throws ClassCastException, and both entities must be non-null.
        BaseItem item1 = (BaseItem) obj1;
        BaseItem item2 = (BaseItem) obj2;
        String s1 = item1.getEntity().getField(fieldName);
        String s2 = item2.getEntity().getField(fieldName);
        // Example: the values null, "beta" and "Alpha" sort as null, Alpha, beta.
        if (s1 != null && s2 != null)
            return s1.compareToIgnoreCase(s2);
        if (s1 == null && s2 != null)
            return -1;
        if (s1 != null && s2 == null)
            return 1;
        else
            return 0;
    }
}

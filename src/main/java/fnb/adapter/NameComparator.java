/*
 * Orders list items case-insensitively by their entity's "name" field, lowercasing both names
 * before comparing them. A missing item, entity or name counts as an empty string, so it sorts
 * before any named item.
 */
package fnb.adapter;

import fnb.listitem.ListItem;

import java.util.Comparator;

import za.co.selvevo.connect.itt.entity.DataEntity;

public class NameComparator implements Comparator {
    private static final String TAG = NameComparator.class.getSimpleName();

    private static int compareNames(ListItem a, ListItem b) {
        int result = 0;
        try {
            String n1 = "";
            String n2 = "";
            if (a != null) {
                DataEntity e1 = a.getEntity();
                if(e1 != null) {
                    String s = e1.getField("name");
                    if (s != null)
                        n1 = s;
                }
            }
            if (b != null) {
                DataEntity e2 = b.getEntity();
                if(e2 != null) {
                    String s = e2.getField("name");
                    if (s != null)
                        n2 = s;
                }
            }
            // Example: "bob" against "Alice" compares "bob" with "alice" and gives a positive
            // result.
            result = n1.toLowerCase().compareTo(n2.toLowerCase());
        } catch (Throwable _t) {
            // a failed comparison counts as equal
        }
        return result;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // Arguments that are not ListItems throw ClassCastException here, outside the catch.
        return compareNames((ListItem)obj, (ListItem)obj1);
    }
}

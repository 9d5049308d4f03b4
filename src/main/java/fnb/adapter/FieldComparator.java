package fnb.adapter;

import fnb.listitem.BaseItem;

import java.util.Comparator;

import za.co.selvevo.connect.itt.entity.Template;

/**
 * Compares two BaseItems by the value of the named field of their entities,
 * ignoring case. Items without a value sort first.
 * A field comparator for comparing {@code TemplateElement}s case insensitive; missing values sort first.
 */
public final class FieldComparator implements Comparator {

    private final String fieldName;

    public FieldComparator(String label) {
        fieldName = label;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        // A BaseItem needs a non-null entity; a TemplateElement gives its attribute. Any other
        // argument throws ClassCastException.
        String s1 = valueOf(obj1);
        String s2 = valueOf(obj2);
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

    private String valueOf(final Object o) {
        if (o instanceof Template.TemplateElement) {
            final Template.TemplateElement l1 = ((Template.TemplateElement) o);
            return l1.getAttribute(fieldName);
        }
        BaseItem item1 = (BaseItem) o;
        return item1.getEntity().getField(fieldName);
    }
}

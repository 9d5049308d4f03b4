package fnb.adapter;

import java.util.Comparator;

import za.co.selvevo.connect.itt.entity.Template;

/**
 * A field comparator for comparing {@code TemplateElement}s case insensitive; missing values sort first.
 */
public final class FieldComparator implements Comparator {

    private final String field;

    public FieldComparator(final String field) {
        this.field = field;
    }

    /**
     * Both null compare as equal (0), and a null sorts before any value. For example, null, "b",
     * "A" sorts as null, "A", "b". Both arguments must be TemplateElements, or the cast throws.
     */
    @Override
    public final int compare(final Object o1, final Object o2) {
        final Template.TemplateElement l1 = ((Template.TemplateElement) o1);
        final Template.TemplateElement l2 = ((Template.TemplateElement) o2);
        final String first = l1.getAttribute(field);
        final String second = l2.getAttribute(field);
        int result = 0;
        if (first != null && second != null) {
            result = first.compareToIgnoreCase(second);
        } else if (first == null && second != null) {
            result = -1;
        } else if (first != null && second == null) {
            result = 1;
        }
        return result;
    }
}

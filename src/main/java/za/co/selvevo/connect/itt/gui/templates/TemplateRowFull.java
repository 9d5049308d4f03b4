/*
 * FilterSpec over two field and match-value pairs, passing all four arguments unchanged to the
 * FilterSpec constructor.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.FilterSpec;

final class TemplateRowFull extends FilterSpec
{
    public TemplateRowFull(final String theFieldName,
            final String theMatchValue, final String theField2Name,
            final String theMatchValue2)
    {
        super(theFieldName, theMatchValue, theField2Name, theMatchValue2);
    }
}

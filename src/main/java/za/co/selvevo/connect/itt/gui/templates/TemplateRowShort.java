/*
 * FilterSpec over one field and match value, with the second pair passed as null.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.FilterSpec;

final class TemplateRowShort extends FilterSpec
{
    public TemplateRowShort(final String theFieldName,
            final String theMatchValue)
    {
        super(theFieldName, theMatchValue, null, null);
    }
}

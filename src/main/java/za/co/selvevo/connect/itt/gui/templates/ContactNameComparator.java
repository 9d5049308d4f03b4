/*
 * Orders contact entities by their name field, ignoring surrounding spaces and letter case, so "
 * Ann" and "ann" compare equal and a TreeSet keeps only one.
 */
package za.co.selvevo.connect.itt.gui.templates;

import java.util.Comparator;

import za.co.selvevo.connect.itt.entity.DataEntity;

final class ContactNameComparator implements Comparator
{
    @Override
    public int compare(final Object theObj1, final Object theObj2)
    {
        final DataEntity obj1 = (DataEntity) theObj1;

        final DataEntity obj2 = (DataEntity) theObj2;

        return obj1.getField("name")
                .trim()
                .toLowerCase()
                .compareTo(obj2.getField("name").trim().toLowerCase());
    }
}

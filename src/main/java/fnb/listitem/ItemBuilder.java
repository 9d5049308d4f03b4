/*
 * Picks a list item factory from a type string for spinner-style lists, falling back to
 * DefaultItemFactory.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.Template;

public class ItemBuilder {

    private static final String TAG = ItemBuilder.class.getSimpleName();

    public static ListItemFactory create(String type, Template.TemplateElement element)
    {

        if (type != null){
            // Matching is exact and case-sensitive, so null, "one" or any other type gets the
            // default factory.
            if ("ONE".equals(type))
                return new TextSpinnerItemFactory(element);
            else if ("ONE_ICON".equals(type))
                return new IconSpinnerItemFactory(element);
        }

        return new DefaultItemFactory(element);

    }

}

/*
 * Builds an icon and text pair item for each entity, sharing the template element given at
 * construction across every row it creates.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class PlainItemFactory implements ListItemFactory
{
    private final Template.TemplateElement element;

    public PlainItemFactory(Template.TemplateElement element)
    {
        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        return new IconTextPairItem(entity, uiId, options, element);
    }
}

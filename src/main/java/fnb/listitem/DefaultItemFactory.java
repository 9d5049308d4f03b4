/*
 * Fallback factory that turns each entity into a ListRowItem, with every item sharing one template
 * element.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class DefaultItemFactory implements ListItemFactory
{

    private final Template.TemplateElement element;

    public DefaultItemFactory(Template.TemplateElement element)
    {
        this.element = element;
    }

    @Override
    public final BaseItem create(DataEntity entity, String uiId, String options)
    {
        // The element may be null when no row template was found; uiId and options pass straight
        // through.
        return new ListRowItem(entity, uiId, options, element);
    }

}

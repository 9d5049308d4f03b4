/*
 * Builds a three-column item for each entity, giving every row the one template element fixed at
 * construction.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class ThreeColumnItemFactory implements ListItemFactory
{
    final private Template.TemplateElement element;

    public ThreeColumnItemFactory(final Template.TemplateElement element)
    {
        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        return new ThreeColumnItem(entity, uiId, options, element);
    }
}

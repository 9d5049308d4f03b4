/*
 * Builds a straight three-column item for each entity with the template element fixed at
 * construction, so every row it makes reads the same left, middle and right attributes.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class ThreeColumnStraightItemFactory implements ListItemFactory
{
    final private Template.TemplateElement element;

    public ThreeColumnStraightItemFactory(final Template.TemplateElement element)
    {
        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        return new ThreeColumnStraightItem(entity, uiId, options, element);
    }
}

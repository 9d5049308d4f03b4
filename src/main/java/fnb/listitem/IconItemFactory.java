/*
 * Builds an icon list item for each entity. It passes on the template element and the checkable
 * flag fixed at construction, so every row from one factory shows either a check box or an icon.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class IconItemFactory implements ListItemFactory
{
    final private Template.TemplateElement element;
    final private boolean checkable;

    public IconItemFactory(final Template.TemplateElement element, boolean checkable)
    {
        this.element = element;
        this.checkable = checkable;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        return new IconListItem(entity, uiId, options, element, checkable);
    }
}

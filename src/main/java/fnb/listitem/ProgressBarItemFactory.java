/*
 * Builds one ProgressBarItem per entity, all with the shared rowmodelmap element.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class ProgressBarItemFactory implements ListItemFactory
{

    private final Template.TemplateElement element;
    private final boolean checkable;

    public ProgressBarItemFactory(Template.TemplateElement element)
    {
        this.element = element;
        checkable = false;
    }

    @Override
    public final BaseItem create(DataEntity entity, String uiId, String options)
    {
        // The options string becomes the item's value, and checkable is fixed at false.
        return new ProgressBarItem(entity, uiId, options, element, checkable);
    }

}

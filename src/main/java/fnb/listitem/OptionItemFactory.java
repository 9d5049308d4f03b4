/*
 * Builds one OptionListItem per entity, all sharing the optionmodelmap element.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class OptionItemFactory implements ListItemFactory
{

    private final Template.TemplateElement element;

    public OptionItemFactory(Template.TemplateElement element)
    {
        this.element = element;
    }

    @Override
    public final BaseItem create(DataEntity entity, String uiId, String options)
    {
        // uiId and options are not passed on; the item tags its view with a uiid read from the
        // entity.
        return new OptionListItem(entity, element);
    }

}

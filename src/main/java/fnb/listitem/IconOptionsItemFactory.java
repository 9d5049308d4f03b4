/*
 * Builds one IconOptionsItem per entity, all sharing the iconoptionsmodelmap element.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;

public final class IconOptionsItemFactory implements ListItemFactory {

    private final Template.TemplateElement element;

    public IconOptionsItemFactory (Template.TemplateElement element) {
        this.element = element;
    }

    @Override
    public final BaseItem create(DataEntity entity, String uiId, String options) {
        // uiId and options are not passed on; the item takes its uiid from an entity field
        // instead.
        return new IconOptionsItem(entity, element);
    }
}

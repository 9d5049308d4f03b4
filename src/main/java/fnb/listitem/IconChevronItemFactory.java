/*
 * Produces IconChevronItem rows that share one template element and one checkbox-or-icon choice,
 * both fixed at construction. create forwards each entity, item key and options together with
 * them.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class IconChevronItemFactory implements ListItemFactory {
    private final TemplateElement element;
    private final boolean showCheck;

    public IconChevronItemFactory(final TemplateElement element, final boolean showCheck) {

        this.element = element;
        this.showCheck = showCheck;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String itemKey, final String options) {

        return new IconChevronItem(entity, itemKey, options, this.element, this.showCheck);
    }
}

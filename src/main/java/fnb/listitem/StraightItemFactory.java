/*
 * Builds StraightItem rows that all share the one template element given at construction. Each
 * create call forwards the entity, item key and options unchanged.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class StraightItemFactory implements ListItemFactory {
    private final TemplateElement element;

    public StraightItemFactory(final TemplateElement element) {

        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String itemKey, final String options) {

        return new StraightItem(entity, itemKey, options, this.element);
    }
}

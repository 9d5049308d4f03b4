/*
 * Builds BigFieldItem rows that all share the one template element given at construction. Each
 * create call passes the entity, item key and options through unchanged.
 */
package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class BigFieldItemFactory implements ListItemFactory {
    private final TemplateElement element;

    public BigFieldItemFactory(final TemplateElement element) {

        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String itemKey, final String options) {

        return new BigFieldItem(entity, itemKey, options, this.element);
    }
}

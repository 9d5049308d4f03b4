package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

public final class ListItem4Factory implements ListItemFactory {
    private final TemplateElement element;

    /**
     * Holds the single element shared by every row this factory creates.
     */
    public ListItem4Factory(final TemplateElement element) {

        this.element = element;
    }

    @Override
    public final BaseItem create(final DataEntity entity, final String itemKey, final String options) {

        return new ListItem4(entity, itemKey, options, this.element);
    }
}

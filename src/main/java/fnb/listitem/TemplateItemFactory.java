package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of an item factory which can be used to create movement list items.
 */
public final class TemplateItemFactory implements ListItemFactory
{
    /** The template element containing the layout information for the movement list item. */
    private final TemplateElement element;

    /**
     * Create a movement item factory using the given template.
     *
     * @param element the template specifying the layout of the movement list item.
     */
    public TemplateItemFactory(final TemplateElement element)
    {
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // Every item shares this one template element; only entity, UIID and options vary per
        // call. The item built is a MovementItem, not a MovementListItem.
        return new MovementItem(entity, uiId, options, element);
    }
}

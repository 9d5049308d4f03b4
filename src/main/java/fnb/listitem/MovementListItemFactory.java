package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of a item factory which can be used to create movement list items.
 */
public final class MovementListItemFactory implements ListItemFactory
{
    /** The template element containing the layout information for the movement list item. */
    private final TemplateElement element;

    /**
     * Create a movement item factory using the given template. This factory produces items
     * with background set to {@link ListBackground#LISTITEM_SELECTOR}.
     *
     * @param element the template specifying the layout of the movement list item.
     */
    public MovementListItemFactory(final TemplateElement element)
    {
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // Each call builds a new item bound to the shared template element. The selector
        // background is chosen by the item in getView, not by this factory.
        return new MovementListItem(entity, uiId, options, element);
    }
}

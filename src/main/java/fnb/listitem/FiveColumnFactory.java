package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of a {@link fnb.listitem.ListItemFactory} that produces five column list items.
 */
public final class FiveColumnFactory implements ListItemFactory
{
    /** The template element used to describe the layout characteristics for the five column items. */
    private final TemplateElement element;

    /**
     * Create a five column list item using the defined {@link TemplateElement}.
     *
     * @param element the template describing the layout for a five column list item.
     */
    public FiveColumnFactory(final TemplateElement element)
    {
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // Every item shares this one template element, so all rows from one factory use the same
        // field mapping; only entity, UIID and options differ.
        return new FiveColumnListItem(entity, uiId, options, element);
    }
}

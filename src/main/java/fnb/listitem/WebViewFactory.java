package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of an item factory which can be used to create the web view list items. Web view
 * items can be used to display custom html formatted items.
 */
public final class WebViewFactory implements ListItemFactory
{
    /** The template element containing the layout information for the web view list item. */
    private final TemplateElement element;

    /**
     * Create a web view item factory using the given template. This factory produces items with
     * background set to {@link ListBackground#LISTITEM_GENERIC_SINGLE}.
     *
     * @param element the template specifying the layout of the web view list item.
     */
    public WebViewFactory(final TemplateElement element)
    {
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // Every item shares this template element, so all rows read their html from the entity
        // field named by the template's html attribute.
        return new WebViewListItem(entity, uiId, options, element);
    }
}

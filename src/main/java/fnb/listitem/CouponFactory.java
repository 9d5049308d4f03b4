package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of an item factory which can be used to create the coupon list items.
 */
public final class CouponFactory implements ListItemFactory
{
    /** The template element containing the layout information for the coupon list item. */
    private final TemplateElement element;

    /**
     * Create a coupon item factory using the given template. This factory produces items with
     * background set to {@link ListBackground#LISTITEM_GENERIC_SINGLE}.
     *
     * @param element the template specifying the layout of the coupon list item.
     */
    public CouponFactory(final TemplateElement element)
    {
        this.element = element;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // Each item gets the shared template element, so the bold and colour settings, which come
        // from the template, are the same for every coupon this factory creates.
        return new CouponListItem(entity, uiId, options, element);
    }
}

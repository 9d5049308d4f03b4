package fnb.listitem;

import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * An implementation of a {@link fnb.listitem.ListItemFactory} that produces conversation list items.
 */
public final class ConversationListItemFactory implements ListItemFactory
{
    /** The template element used to describe the layout characteristics for the conversation items. */
    private final TemplateElement element;

    /** Whether the created items show a check box in place of their icon; always false. */
    private final boolean checkable;

    /**
     * Create a conversation list item using the defined {@link
     * TemplateElement}.
     * @param element the template describing the layout for a conversation list item.
     */
    public ConversationListItemFactory(final TemplateElement element)
    {
        this.element = element;
        // Fixed to false, so items from this factory always show the icon and hide the check box.
        this.checkable = false;
    }

    /** {@inheritDoc} */
    @Override
    public final BaseItem create(final DataEntity entity, final String uiId, final String options)
    {
        // The same template element and checkable flag go to every item; only entity, UIID and
        // options vary.
        return new ConversationListItem(entity, uiId, options, element, checkable);
    }
}

package fnb.listitem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An implementation of a conversation list item view holder. This holder is used in order to
 * facilitate view reusing. Placing this holder as the tag of a list view item allows the reuse of
 * all children views. The holder contains references to the children of the conversation list item
 * layout. An object of this class is stored as a tag on the main item view of a
 * {@link ConversationListItem}.
 */
final class ConversationHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The icon of the list item view. */
    final ImageView icon;
    /** The check box of the list item view. */
    final CheckBox editIcon;
    /** The top left text view of the list item view. */
    final TextView topLeft;
    /** The bottom left text view of the list item view. */
    final TextView bottomLeft;
    /** The top right text view of the list item view. */
    final TextView topRight;
    /** The bottom right image view of the list item view. */
    final ImageView unreadIndicator;

    /**
     * Create a view holder containing references to items views.
     *
     * @param root the root view of the list item
     * @param icon the icon of the list item view
     * @param editIcon the check box of the list item view
     * @param topLeft the top left text view of the list item view.
     * @param bottomLeft the bottom left text view of the list item view.
     * @param topRight the top right text view of the list item view.
     * @param unreadIndicator the bottom right image view of the list item view.
     */
    private ConversationHolder(final View root, final ImageView icon, final CheckBox editIcon,
                               final TextView topLeft, final TextView bottomLeft,
                               final TextView topRight, final ImageView unreadIndicator)
    {
        // Both icon and editIcon are kept because getView toggles between them on every bind, and
        // a reused row may switch from one to the other.
        this.root = root;
        this.icon = icon;
        this.editIcon = editIcon;

        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        // When no indicator is given, getView sets this view INVISIBLE, not GONE, so it always
        // takes up layout space.
        this.unreadIndicator = unreadIndicator;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    ConversationHolder(final View root, final ImageView icon, final CheckBox editIcon,
                       final TextView topLeft, final TextView bottomLeft,
                       final TextView topRight, final ImageView unreadIndicator,
                       final byte unused)
    {
        // Passes the arguments through in the same order; the byte only separates this overload
        // from the private constructor.
        this(root, icon, editIcon, topLeft, bottomLeft, topRight, unreadIndicator);
    }
}

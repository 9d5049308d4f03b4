package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the child views of an image-and-text row so a reused row can be rebound without looking
 * each view up again. Every field is final and set once.
 */
final class ImageTextHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The icon of the list item view. */
    final ImageView icon;
    /** The badge icon of the list item view. */
    final ImageView badge;
    /** The top left title text view of the list item view. */
    final TextView topLeft;
    /** The bottom left subtitle text view of the list item view. */
    final TextView bottomLeft;
    /** The top right title text view of the list item view. */
    final TextView topRight;
    /** The bottom right subtitle text view of the list item view. */
    final TextView bottomRight;
    /** The main title text view of the list item view. */
    final TextView label;
    /** The container of the list item view containing all inner view. */
    final LinearLayout container;

    /**
     * Create a view holder containing references to the items views.
     *
     * @param root the root view of the list item
     * @param icon the icon of the list item view
     * @param topLeft the top left title text view of the list item view.
     * @param bottomLeft the bottom left subtitle text view of the list item view.
     * @param topRight the top right title text view of the list item view.
     * @param bottomRight the bottom right subtitle text view of the list item view.
     * @param label the main title text view of the list item view.
     * @param badge the badge icon of the list item view.
     * @param container the container of the list item view containing all inner view.
     */
    ImageTextHolder(final View root, final ImageView icon, final TextView topLeft,
                            final TextView bottomLeft, final TextView topRight, final
                            TextView bottomRight, final TextView label, final ImageView badge,
                            final LinearLayout container)
    {
        // Fields are assigned one to one from parameters of the same name. The parameter order is
        // icon, the four corner texts, label, badge, then container, so callers must follow it and
        // not the field order.
        this.root = root;
        this.icon = icon;
        this.container = container;

        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.badge = badge;
        this.label = label;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    ImageTextHolder(final View root, final ImageView icon, final TextView topLeft,
                    final TextView bottomLeft, final TextView topRight, final
                    TextView bottomRight, final TextView label, final ImageView badge,
                    final LinearLayout container, final byte unused)
    {
        // Forwards the arguments in the same order; the extra byte only makes this signature
        // distinct from the private one.
        this(root, icon, topLeft, bottomLeft, topRight, bottomRight, label, badge, container);
    }
}

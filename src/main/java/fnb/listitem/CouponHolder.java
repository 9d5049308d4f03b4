package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the root, icon and three text views of a coupon row. getView keeps it as the row's plain
 * tag and reuses it when a recycled row carries one.
 */
final class CouponHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The icon of the list item view. */
    final ImageView icon;
    /** The top text view of the list item view. */
    final TextView top;
    /** The center text view of the list item view. */
    final TextView center;
    /** The bottom text view of the list item view. */
    final TextView bottom;

    /**
     * Create a view holder containing references to item views.
     *
     * @param root the root view of the list item
     * @param icon the icon of the list item view
     * @param top the top text view of the list item view.
     * @param center the center text view of the list item view.
     * @param bottom the bottom text view of the list item view.
     */
    private CouponHolder(final View root, final ImageView icon, final TextView top,
                         final TextView center, final TextView bottom)
    {
        this.root = root;
        this.icon = icon;

        this.top = top;
        this.center = center;
        this.bottom = bottom;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    CouponHolder(final View root, final ImageView icon, final TextView top,
                 final TextView center, final TextView bottom, final byte unused)
    {
        // Passes the arguments through unchanged; the byte only separates this overload from the
        // private constructor.
        this(root, icon, top, center, bottom);
    }
}

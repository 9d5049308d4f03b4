package fnb.listitem;

import android.view.View;
import android.widget.TextView;

/**
 * Caches the root and five text views of a five column row. It is stored as the plain tag of the
 * inflated view so getView can rebind without findViewById.
 */
final class FiveColumnHolder
{
    /** The root view of the list item view. */
    final View root;
    /** The left text view of the list item view. */
    final TextView left;
    /** The left center text view of the list item view. */
    final TextView leftCenter;
    /** The center text view of the list item view. */
    final TextView center;
    /** The right center text view of the list item view. */
    final TextView rightCenter;
    /** The right text view of the list item view. */
    final TextView right;

    /**
     * Create a view holder containing references to items views.
     *
     * @param root the root view of the list item
     * @param left the left text view.
     * @param leftCenter the left center text view.
     * @param center the center text view.
     * @param rightCenter the right center text view.
     * @param right the right text view.
     */
    private FiveColumnHolder(final View root, final TextView left, final TextView leftCenter,
                             final TextView center, final TextView rightCenter, final TextView right)
    {
        this.root = root;

        this.left = left;
        this.leftCenter = leftCenter;
        this.center = center;
        this.rightCenter = rightCenter;
        this.right = right;
    }

    /** Package-level entry point to the private constructor; the last argument is ignored. */
    FiveColumnHolder(final View root, final TextView left, final TextView leftCenter,
                     final TextView center, final TextView rightCenter, final TextView right,
                     final byte unused)
    {
        // Passes the arguments through in the same order; the byte only separates this overload
        // from the private constructor.
        this(root, left, leftCenter, center, rightCenter, right);
    }
}

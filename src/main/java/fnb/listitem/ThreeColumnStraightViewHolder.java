/*
 * Caches the root and the left, middle and right text views of a straight three-column row for
 * reuse when the row is recycled.
 */
package fnb.listitem;

import android.view.View;
import android.widget.TextView;

final class ThreeColumnStraightViewHolder
{
    final View root;
    final TextView left;
    final TextView middle;
    final TextView right;

    ThreeColumnStraightViewHolder(View root, TextView left, TextView middle, TextView right)
    {
        this.root   = root;
        this.left   = left;
        this.middle = middle;
        this.right  = right;
    }
}

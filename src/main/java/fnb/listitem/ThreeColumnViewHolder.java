/*
 * Caches the root and the top-left, bottom-left and right text views of a three-column row, so
 * recycled rows skip view lookups.
 */
package fnb.listitem;

import android.view.View;
import android.widget.TextView;

final class ThreeColumnViewHolder
{
    final View root;
    final TextView topLeft;
    final TextView bottomLeft;
    final TextView right;

    ThreeColumnViewHolder(View root, TextView topLeft, TextView bottomLeft, TextView right)
    {
        this.root = root;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.right = right;
    }

}

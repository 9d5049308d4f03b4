/*
 * Caches the views of one icon list row so that a recycled row is rebound without looking them up
 * again. The icon and the check box share one slot, and the item that binds the row shows only one
 * of them at a time.
 */
package fnb.listitem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CheckableIconViewHolder
{
    final View root;
    final ImageView icon;
    final CheckBox checkBox;

    final TextView topLeft;
    final TextView bottomLeft;
    final TextView topRight;

    CheckableIconViewHolder(View root, ImageView button, CheckBox checkBox, TextView topLeft, TextView bottomLeft, TextView topRight)
    {
        this.root = root;
        this.icon = button;
        this.checkBox = checkBox;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
    }
}

/*
 * Caches the root, the icon and the left and right text views of an icon row, so a recycled row
 * skips view lookups.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class IconViewHolder
{
    final View root;
    final ImageView icon;

    final TextView leftText;
    final TextView rightText;

    IconViewHolder(View root, ImageView button, TextView leftText, TextView rightText)
    {
        this.root = root;
        this.icon = button;

        this.leftText = leftText;
        this.rightText = rightText;
    }
}

/*
 * Caches the root and the left and right text views of a two-column row for reuse when it is
 * recycled.
 */
package fnb.listitem;

import android.view.View;
import android.widget.TextView;

final class TwoColumnViewHolder
{
    final View root;
    final TextView leftText;
    final TextView rightText;

    TwoColumnViewHolder(View root, TextView leftText, TextView rightText)
    {
        this.root  = root;
        this.leftText = leftText;
        this.rightText = rightText;
    }
}

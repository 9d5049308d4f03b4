/*
 * Keeps an option row's icon and label views in its tag, for reuse when the row is recycled.
 */
package fnb.listitem;

import android.widget.ImageView;
import android.widget.TextView;

final class OptionHolder
{

    final ImageView icon;
    final TextView label;

    public OptionHolder(ImageView icon, TextView label)
    {
        this.icon = icon;
        this.label = label;
    }

}

/*
 * Caches an icon-option row's icon and label views in the view tag, so a recycled row skips
 * findViewById.
 */
package fnb.listitem;

import android.widget.ImageView;
import android.widget.TextView;

final class IconOptionsHolder
{

    final ImageView icon;
    final TextView label;

    public IconOptionsHolder(ImageView icon, TextView label)
    {
        this.icon = icon;
        this.label = label;
    }

}

/*
 * Groups the icon and the title, subtitle and detail text views of one row; all four are final, so
 * a holder always refers to the views it was built with.
 */
package fnb.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView detail;

    public RowViewHolder(final ImageView icon,
                         final TextView title,
                         final TextView subtitle,
                         final TextView detail
    ) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }
}

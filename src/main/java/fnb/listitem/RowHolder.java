/*
 * Caches a row's root, four text views and an icon. The constructor maps left, centre, right and
 * top to the title, subtitle, value and description views.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder
{

    final View rootView;

    final TextView titleView;
    final TextView subtitleView;
    final TextView valueView;
    final TextView descriptionView;
    final ImageView iconView;

    RowHolder(View view, TextView left, TextView centre, TextView right, TextView top, ImageView iconView)
    {
        rootView = view;

        this.titleView = left;
        this.subtitleView = centre;
        this.valueView = right;
        this.descriptionView = top;
        this.iconView = iconView;
    }

}

/*
 * Caches the child views of one icon-or-checkbox row so IconCheckItem can rebind a recycled view
 * without looking them up again. It is kept as that view's default tag, and its type is what marks
 * the view as reusable.
 */
package fnb.listitem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class IconCheckHolder {

    final View root;
    final ImageView icon;
    final CheckBox checkBox;
    final TextView leftTop;
    final TextView leftBottom;
    final TextView rightTop;

    IconCheckHolder(final View root, final ImageView icon, final CheckBox checkBox, final TextView leftTop, final TextView leftBottom, final TextView rightTop) {

        this.root = root;
        this.icon = icon;
        this.checkBox = checkBox;
        this.leftTop = leftTop;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
    }
}

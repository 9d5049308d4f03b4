/*
 * Caches the child views of one icon row: four corner texts, a checkbox that replaces the icon,
 * and a chevron with its divider. This lets IconChevronItem rebind a recycled view without new
 * lookups. The holder is stored as the view's default tag, and its type is what marks the view as
 * reusable by that item.
 */
package fnb.listitem;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class IconChevronHolder {

    final View root;
    final ImageView icon;
    final CheckBox checkBox;
    final TextView leftTop;
    final TextView leftBottom;
    final TextView rightTop;
    final TextView rightBottom;
    final ImageView chevron;
    final LinearLayout divider;

    IconChevronHolder(final View root, final ImageView icon, final CheckBox checkBox, final TextView leftTop, final TextView leftBottom, final TextView rightTop, final TextView rightBottom, final ImageView chevron, final LinearLayout divider) {

        this.root = root;
        this.icon = icon;
        this.checkBox = checkBox;
        this.leftTop = leftTop;
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
        this.rightBottom = rightBottom;
        this.chevron = chevron;
        this.divider = divider;

    }
}

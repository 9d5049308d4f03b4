/*
 * Immutable bundle of one list row's views: the four corner text views, plus the chevron and its
 * divider, all passed in by whoever inflates the row.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of one inflated template_listitem4 row so that reuse skips findViewById.
 */
final class ListItem4Holder {

    /**
     * The inflated row itself, kept together with its child views.
     */
    final View root;
    final TextView topLeft;
    final TextView bottomLeft;
    final TextView topRight;
    final TextView bottomRight;
    final ImageView chevron;
    final LinearLayout chevronDivider;

    ListItem4Holder(final View root, final TextView topLeft, final TextView bottomLeft, final TextView topRight, final TextView bottomRight, final ImageView chevron, final LinearLayout chevronDivider) {
        this.root = root;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.chevron = chevron;
        this.chevronDivider = chevronDivider;
    }
}

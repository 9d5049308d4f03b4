/*
 * Keeps the views of one list row together so an adapter can reuse them. All fields are final and
 * are set once by the constructor from views the caller has already looked up.
 */
package fnb.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of one inflated template_listitem4b row so that reuse skips findViewById.
 */
final class BigFieldHolder {

    final View root;
    /**
     * The large text view that this row has in addition to ListItem4Holder's views; the remaining
     * fields match that holder's.
     */
    final TextView bigField;
    final TextView topLeft;
    final TextView bottomLeft;
    final TextView topRight;
    final TextView bottomRight;
    /**
     * The chevron and its divider are held next to the text views so that they can be changed
     * together on reuse.
     */
    final ImageView chevron;
    final LinearLayout chevronDivider;

    BigFieldHolder(final View root, final TextView bigField, final TextView topLeft, final TextView bottomLeft, final TextView topRight, final TextView bottomRight, final ImageView chevron, final LinearLayout chevronDivider) {
        this.root = root;
        this.bigField = bigField;
        this.topLeft = topLeft;
        this.bottomLeft = bottomLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.chevron = chevron;
        this.chevronDivider = chevronDivider;
    }
}

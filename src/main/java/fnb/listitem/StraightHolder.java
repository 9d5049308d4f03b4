/*
 * Caches the root and the four left-to-right text cells of one straight row so StraightItem can
 * rebind a recycled view. It is kept as that view's default tag, and its type marks the view as
 * reusable.
 */
package fnb.listitem;

import android.view.View;
import android.widget.TextView;

final class StraightHolder {

    final View root;
    final TextView left;
    final TextView centerLeft;
    final TextView centerRight;
    final TextView right;

    StraightHolder(final View root, final TextView left, final TextView centerLeft, final TextView centerRight, final TextView right) {

        this.root = root;
        this.left = left;
        this.centerLeft = centerLeft;
        this.centerRight = centerRight;
        this.right = right;
    }
}

/*
 * Holds two text views as one value, both fixed at construction.
 */
package fnb.listitem;

import android.widget.TextView;

final class TextPair {

    final TextView first;
    final TextView second;

    public TextPair(final TextView first, final TextView second) {
        this.first = first;
        this.second = second;
    }
}

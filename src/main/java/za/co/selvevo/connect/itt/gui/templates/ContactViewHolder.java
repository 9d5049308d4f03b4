/*
 * Caches the name and number views of one inflated contact row; SmsContactAdapter stores it as the
 * row's tag so recycled rows skip findViewById.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.TextView;

final class ContactViewHolder
{
    final TextView nameView;
    final TextView numberView;

    ContactViewHolder(final TextView nameView,
            final TextView numberView)
    {
        this.nameView = nameView;
        this.numberView = numberView;
    }
}

/*
 * Runnable that makes a view focusable again, in touch mode too, undoing the focus drop
 * DrawableTouchListener applies to a press on its drawable.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.view.View;

final class FocusRestorer implements Runnable
{
    final DrawableTouchListener owner;
    final View view;

    FocusRestorer(DrawableTouchListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }
}

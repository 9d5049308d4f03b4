/*
 * Long-press handler for the contacts keypad's 0 key, which appends through the activity's
 * appendDigit.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

/**
 * A long press on the 0 key keys "+".
 */
final class ZeroKeyLongClickHandler implements View.OnLongClickListener {
    final TemplateContactsViewActivity activity;

    ZeroKeyLongClickHandler(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.appendDigit("+");
        // Returning true consumes the long press, so the plain click handler does not also append
        // "0".
        return true;
    }
}

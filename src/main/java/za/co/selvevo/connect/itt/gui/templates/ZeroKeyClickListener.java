/*
 * Tapping the 0 key on the contacts keypad appends "0" to the number through the activity's
 * appendDigit.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class ZeroKeyClickListener implements View.OnClickListener {
    final TemplateContactsViewActivity activity;

    ZeroKeyClickListener(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.appendDigit("0");
    }
}

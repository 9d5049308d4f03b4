package za.co.selvevo.connect.itt.gui.templates;

import android.content.DialogInterface;

import za.co.selvevo.connect.itt.gui.CallGsmDialog;

/**
 * After the "call over the phone network?" dialog: continue dials the number over GSM.
 */
final class DialDismissListener implements DialogInterface.OnDismissListener {
    final TemplateContactsViewActivity activity;
    final String number;

    DialDismissListener(TemplateContactsViewActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (((CallGsmDialog) dialog).mode == 0) {
            TemplateContactsViewActivity.callViaGsm(activity, number);
        }
    }
}

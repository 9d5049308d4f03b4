/*
 * Writes the pressed button's code into GsmCallDialog.result, 2 for gsm and 0 for cancel, then
 * dismisses the dialog so its owner can read the choice. Other views leave result unchanged.
 */
package za.co.selvevo.connect.itt.gui;

import android.view.View;

import za.co.selvevo.connect.session.R;

final class GsmDialogClickListener implements View.OnClickListener {
    final GsmCallDialog dialog;

    GsmDialogClickListener(final GsmCallDialog dia) {
        this.dialog = dia;
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.gsm:
                this.dialog.result = 2;
                break;
            case R.id.cancel:
                this.dialog.result = 0;
                break;
        }
        this.dialog.dismiss();
    }
}

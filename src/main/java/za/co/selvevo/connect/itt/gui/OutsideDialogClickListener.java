/*
 * Maps the pressed button of an OutsideCallDialog to its result code, gsm to 2, cancel to 0 and ok
 * to 1. It then dismisses the dialog so the caller can read result; other views leave result
 * unchanged.
 */
package za.co.selvevo.connect.itt.gui;

import android.view.View;

import za.co.selvevo.connect.session.R;

final class OutsideDialogClickListener implements View.OnClickListener {
    final OutsideCallDialog dialog;

    OutsideDialogClickListener(final OutsideCallDialog dia) {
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
            case R.id.ok:
                this.dialog.result = 1;
                break;
        }
        this.dialog.dismiss();
    }
}

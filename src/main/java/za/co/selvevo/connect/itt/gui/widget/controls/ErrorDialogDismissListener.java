/*
 * Closes its one ErrorDialog when the dialog's dismiss button is clicked.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;

final class ErrorDialogDismissListener implements View.OnClickListener {
    final ErrorDialog dialog;

    ErrorDialogDismissListener(final ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}

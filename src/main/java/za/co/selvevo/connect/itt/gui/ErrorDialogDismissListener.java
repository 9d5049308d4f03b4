package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

/**
 * Forgets the connectivity error dialog once it is dismissed.
 */
final class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {

    final ZoneActivity activity;

    ErrorDialogDismissListener(ZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.connectivityDialog = null;
    }
}

package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

/**
 * Forgets the connectivity error dialog once it is cancelled.
 */
final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

    final ZoneActivity activity;

    ErrorDialogCancelListener(ZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.connectivityDialog = null;
    }
}

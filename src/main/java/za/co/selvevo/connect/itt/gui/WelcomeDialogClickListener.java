package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

/**
 * Closes the welcome screen when its failure dialog is acknowledged.
 */
final class WelcomeDialogClickListener implements DialogInterface.OnClickListener {

    final ZoneWelcomeActivity activity;

    WelcomeDialogClickListener(ZoneWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

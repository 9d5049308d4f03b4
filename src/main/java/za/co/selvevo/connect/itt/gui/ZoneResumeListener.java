package za.co.selvevo.connect.itt.gui;

import za.co.selvevo.connect.itt.gui.templates.TemplateDialogCallback;

/**
 * Runs when a popup is dismissed: the screen under it refreshes as on resume.
 */
final class ZoneResumeListener implements TemplateDialogCallback {

    final ZoneActivity activity;

    ZoneResumeListener(ZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogAction() {
        activity.refreshOnResume();
    }
}

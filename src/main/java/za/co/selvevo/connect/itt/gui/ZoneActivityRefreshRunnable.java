package za.co.selvevo.connect.itt.gui;

/**
 * Runs when a popup option is chosen: the screen shows progress while the chosen template is
 * fetched.
 */
final class ZoneActivityRefreshRunnable implements Runnable {

    final ZoneActivity activity;

    ZoneActivityRefreshRunnable(ZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showProgress();
    }
}

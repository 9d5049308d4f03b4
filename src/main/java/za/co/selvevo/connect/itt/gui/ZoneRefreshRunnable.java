package za.co.selvevo.connect.itt.gui;

final class ZoneRefreshRunnable implements Runnable {
    final ZoneActivity activity;

    ZoneRefreshRunnable( ZoneActivity activity ) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        // Wraps the static, argument-free access$300 so it can be posted as a Runnable.
        ZoneActivity.access$300();
    }
}

package za.co.selvevo.connect.itt.gui;

final class ZoneRefreshRunnable implements Runnable {
    final ZoneActivity activity;

    ZoneRefreshRunnable( ZoneActivity activity ) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        // Disarms a back press that did not lead anywhere within 3 s.
        ZoneActivity.exitPending = false;
    }
}

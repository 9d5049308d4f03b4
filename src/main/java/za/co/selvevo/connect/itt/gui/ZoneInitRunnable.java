package za.co.selvevo.connect.itt.gui;

final class ZoneInitRunnable implements Runnable {
    final ZoneActivity activity;

    ZoneInitRunnable( ZoneActivity activity ) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        // Ends the "press back again" window: a later back press starts over.
        ZoneActivity.exitConfirmed = false;
    }
}

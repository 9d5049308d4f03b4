package za.co.selvevo.connect.itt.gui;

final class ZoneInitRunnable implements Runnable {
    final ZoneActivity activity;

    ZoneInitRunnable( ZoneActivity activity ) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        // Wraps the static, argument-free access$200 so it can be posted as a Runnable.
        ZoneActivity.access$200();
    }
}

/*
 * Restarts the fingerprint scan for its control when run. FingerprintControl.onFailure posts it
 * with a 500 ms delay.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

final class FingerprintRetryTask implements Runnable {

    final FingerprintControl control;

    FingerprintRetryTask(final FingerprintControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        control.startScan();
    }
}

/*
 * Queued by ResetListener on PHONE_RESET. It reaches the service through the listener and puts the
 * active controller on hold, if one exists.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class ResetTask implements Runnable {
    final ResetListener listener;

    ResetTask(ResetListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        CallController activeCall = listener.service.activeCall.get();
        if (activeCall != null) {
            activeCall.hold();
        }
    }
}

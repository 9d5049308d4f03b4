/*
 * Handles the stop command, 101, by putting the active controller on hold. It does nothing when no
 * controller is stored.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class StopCallTask implements Runnable {
    final PhoneService service;

    StopCallTask(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CallController activeCall = service.activeCall.get();
        if (activeCall != null) {
            activeCall.hold();
        }
    }
}

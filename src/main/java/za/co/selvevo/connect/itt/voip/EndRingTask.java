/*
 * Handles the hang-up command. It stops the ring-out stream started by notifyReady, then hangs up
 * the stored remote party on the active controller, if there is one.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class EndRingTask implements Runnable {
    final PhoneService service;

    EndRingTask(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.soundPool.stop(service.streamId);

        CallController activeCall = service.activeCall.get();
        if (activeCall != null) {
            activeCall.hangUp(service.remoteParty.get());
        }
    }
}

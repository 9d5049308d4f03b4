/*
 * Shuts down the controller it was given instead of reading the active one, because onDestroy
 * clears the active call before queueing this task.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class DisconnectTask implements Runnable {
    final PhoneService service;
    final CallController call;

    DisconnectTask(PhoneService service, CallController call) {
        this.service = service;
        this.call = call;
    }

    @Override
    public final void run() {
        call.shutdown(service);
    }
}

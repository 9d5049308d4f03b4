/*
 * Runs on the executor for each ping tick and calls resume on the active controller, if there is
 * one.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class PingTask implements Runnable {
    final PingTimerTask task;

    PingTask(PingTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        CallController activeCall = task.service.activeCall.get();
        if (activeCall != null) {
            activeCall.resume();
        }
    }
}

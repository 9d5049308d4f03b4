/*
 * Runs on each status timer tick and passes the number captured in onCallIncoming to the active
 * controller's transfer method.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;

final class StatusTask implements Runnable {
    final StatusTimerTask task;

    StatusTask(StatusTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        CallController activeCall = task.service.activeCall.get();
        if (activeCall != null) {
            activeCall.transfer(task.number);
        }
    }
}

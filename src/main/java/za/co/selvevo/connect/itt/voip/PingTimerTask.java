/*
 * Fires on the ping Timer thread and only queues a PingTask, so the controller itself is used from
 * the executor thread.
 */
package za.co.selvevo.connect.itt.voip;

import java.util.TimerTask;

final class PingTimerTask extends TimerTask {
    final PhoneService service;

    PingTimerTask(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.executor.submit(new PingTask(this));
    }
}

/*
 * Fires every 500 ms on the status Timer thread and only queues a StatusTask on the service
 * executor, so controller calls stay on that thread.
 */
package za.co.selvevo.connect.itt.voip;

import java.util.TimerTask;

final class StatusTimerTask extends TimerTask {
    final PhoneService service;
    final String number;

    StatusTimerTask(PhoneService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public final void run() {
        service.executor.submit(new StatusTask(this));
    }
}

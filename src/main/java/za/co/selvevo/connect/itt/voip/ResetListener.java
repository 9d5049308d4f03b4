/*
 * Reacts to PHONE_RESET by cancelling the ping and status timers at once on the calling thread,
 * then queueing a ResetTask that holds the active call on the executor. Other event types are
 * ignored.
 */
package za.co.selvevo.connect.itt.voip;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class ResetListener implements EventListener {
    final PhoneService service;

    ResetListener(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void onEvent(Context context, EventBase event) {
        EventType type = EventType.fromEvent(event);
        if (type != null) {
            switch (type) {
                case PHONE_RESET:
                    // The timers are only cancelled, not set to null. The retry tasks and
                    // onCallIncoming create new timers before they schedule again.
                    if (service.pingTimer != null) {
                        service.pingTimer.cancel();
                    }
                    if (service.statusTimer != null) {
                        service.statusTimer.cancel();
                    }
                    service.executor.submit(new ResetTask(this));
                    break;
            }
        }
    }
}

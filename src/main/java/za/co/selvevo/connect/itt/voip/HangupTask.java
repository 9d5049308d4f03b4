/*
 * Runs on its own daemon thread after endCall. It stops the ringtone and posts PHONE_HUNGUP only
 * when the ended controller is still the active one, so a controller already replaced by a retry,
 * or cleared by onDestroy, reports nothing.
 */
package za.co.selvevo.connect.itt.voip;

import app.call.CallController;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

final class HangupTask implements Runnable {
    final PhoneService service;
    final CallController call;
    final EventBus eventBus;

    HangupTask(PhoneService service, CallController call, EventBus eventBus) {
        this.service = service;
        this.call = call;
        this.eventBus = eventBus;
    }

    @Override
    public final void run() {
        PhoneService.stopRingtone(service.ringtone);

        if (service.activeCall.get() == call && service.activeCall.get() != null) {
            eventBus.post(new Event(EventType.PHONE_HUNGUP));
        }
    }
}

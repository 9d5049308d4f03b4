/*
 * Drives the PushCallViewActivity from call events. An answer starts the call timer, a rejection
 * hands off to onCallRejected, and a hang-up closes the screen; other or unknown event types are
 * ignored.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class PushCallEventListener implements EventListener {
    final PushCallViewActivity activity;

    PushCallEventListener(final PushCallViewActivity a) {
        this.activity = a;
    }

    @Override
    public final void onEvent(final Context context, final EventBase event) {
        final EventType type = EventType.fromEvent(event);
        if (type != null) {
            switch (type) {
                case PHONE_ANSWERED:
                    // Uses the event's "start" time when present, otherwise the current time, as
                    // the timer origin.
                    this.activity.startCallTimer(event.getLong("start", System.currentTimeMillis()));
                    break;
                case PHONE_REJECTED:
                    event.getString("cause");
                    this.activity.onCallRejected();
                    break;
                case PHONE_HUNGUP:
                    this.activity.finish();
                default:
                    break;
            }
        }
    }
}

/*
 * Drives the call screen from phone events. A hang-up closes the activity, an answer starts the
 * call timer and a rejection hangs up.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class TemplateCallListener implements EventListener {
    final TemplateCallViewActivity activity;

    TemplateCallListener(TemplateCallViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(Context context, EventBase event) {
        EventType eventType = EventType.fromEvent(event);
        if (eventType != null) {
            switch (eventType) {
                case PHONE_HUNGUP:
                    this.activity.finish();
                    break;
                case PHONE_ANSWERED:
                    // Passes the current time as the default for the event's start value.
                    this.activity.startCallTimer(event.getLong("start", System.currentTimeMillis()));
                    break;
                case PHONE_REJECTED:
                    event.getString("cause");
                    // A rejection calls hangUp, while a hang-up event calls finish.
                    this.activity.hangUp();
                    break;
                default:
                    break;
            }
        }
    }
}

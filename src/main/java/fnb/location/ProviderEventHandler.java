/*
 * Maps bus events to provider lifecycle calls: ENABLE_GPS calls start and DISABLE_GPS calls stop
 * on the owning LocationProvider. Other event types are ignored.
 */
package fnb.location;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class ProviderEventHandler implements EventListener {

    final LocationProvider owner;

    ProviderEventHandler(final LocationProvider owner) {
        this.owner = owner;
    }


    @Override
    public final void onEvent(final Context context, final EventBase event) {
        // A null type is skipped rather than switched on.
        final EventType eventType = EventType.fromEvent(event);

        if (eventType != null) {
            switch (eventType) {

                case ENABLE_GPS:
                    owner.start();
                    break;

                case DISABLE_GPS:
                    owner.stop();
                    break;

                default:
                    break;
            }
        }
    }
}

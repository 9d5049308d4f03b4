package za.co.selvevo.connect.itt.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app-wide bus. ViewUtils.registerEventListener files one Registration per action; post hands
 * the event to every Registration under its action. Delivery runs on the main thread: at once when
 * posted there, otherwise through the main looper.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /** Listener to the filter arrays it registered (a list per listener). */
    public final MultiValueMap<EventListener, Object> listenersByTarget = new MultiValueMap<EventListener, Object>();

    /** Action to the Registrations that receive it (a list per action). */
    public final MultiValueMap<String, Registration> registrationsByAction = new MultiValueMap<String, Registration>();

    private EventBus() {
    }

    public static EventBus getInstance() {

        return INSTANCE;
    }

    public void post(final EventBase event) {

        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            deliver(event);
        } else {
            new Handler(mainLooper).post(new Runnable() {

                @Override
                public void run() {

                    deliver(event);
                }
            });
        }
    }

    void deliver(EventBase event) {

        List<Registration> registrations;
        synchronized (registrationsByAction) {
            List<Registration> current = registrationsByAction.getList(event.action);
            if (current == null) {
                return;
            }
            registrations = new ArrayList<Registration>(current);
        }
        for (Registration registration : registrations) {
            registration.listener.onEvent(registration.context, event);
        }
    }

    public void removeRegistrations(EventListener listener, String action) {

        synchronized (registrationsByAction) {
            List<Registration> registrations = registrationsByAction.getList(action);
            if (registrations == null) {
                return;
            }
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener) {
                    registration.unregisterReceiver();
                    it.remove();
                }
            }
            if (registrations.isEmpty()) {
                registrationsByAction.remove(action);
            }
        }
    }
}

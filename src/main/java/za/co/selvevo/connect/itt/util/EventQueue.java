package za.co.selvevo.connect.itt.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events a parsed response raises and posts them together on flush. Null entries
 * (a parse that raised nothing) are skipped.
 */
public final class EventQueue {

    private final List<Event> events = new ArrayList<Event>();

    public void enqueue(Event event) {

        if (event != null) {
            events.add(event);
        }
    }

    public void enqueueAll(List<Event> list) {

        for (Event event : list) {
            enqueue(event);
        }
    }

    public void flush() {

        EventBus eventBus = EventBus.getInstance();
        for (Event event : events) {
            eventBus.post(event);
        }
        events.clear();
    }
}

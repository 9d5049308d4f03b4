/*
 * Builds a one-entry string map with key "event" set to the given name, which is also kept as a
 * field.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class EventNameParams extends HashMap<String, String> {
	final CM manager;
	final String eventName;

	EventNameParams(final CM manager, final String eventName) {
		super();
		this.manager = manager;
		this.eventName = eventName;
		put("event", eventName);
	}
}

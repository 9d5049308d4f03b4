/*
 * Builds a one-entry string map with key "id" set to the given value, which is also kept as a
 * field.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class DeviceIdParams extends HashMap<String, String> {
	final CM manager;
	final String idValue;

	DeviceIdParams(final CM manager, final String idValue) {
		super();
		this.manager = manager;
		this.idValue = idValue;
		put("id", idValue);
	}
}

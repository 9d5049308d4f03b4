/*
 * Builds a string map with the entries "event", "uuid", "major" and "minor" from the constructor
 * arguments, and also keeps each argument and the manager as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

@SuppressWarnings("serial")
final class BeaconParams extends HashMap<String, String> {
	final CM manager;
	final String eventName;
	final String beaconUuid;
	final String beaconMajor;
	final String beaconMinor;

	BeaconParams(final CM manager, final String eventName, final String beaconUuid, final String beaconMajor, final String beaconMinor) {
		super();
		this.manager = manager;
		this.eventName = eventName;
		this.beaconUuid = beaconUuid;
		this.beaconMajor = beaconMajor;
		this.beaconMinor = beaconMinor;
		put("event", eventName);
		put("uuid", beaconUuid);
		put("major", beaconMajor);
		put("minor", beaconMinor);
	}
}

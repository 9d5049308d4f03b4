/*
 * Location-provider criteria for a MapItem, preferring coarse, low-power fixes without altitude or
 * bearing.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.location.Criteria;

class MapItemCriteria extends Criteria {

	final MapItem owner;
	
	MapItemCriteria(MapItem owner) {
		this.owner = owner;

		this.setAccuracy(Criteria.ACCURACY_LOW);
		this.setAltitudeRequired(false);
		this.setBearingRequired(false);
		// Providers that may incur a monetary cost remain eligible.
		this.setCostAllowed(true);
		this.setPowerRequirement(Criteria.POWER_LOW);
	}
	
}

/*
 * Reports the application's measured latency and a threshold setting as a "signalstrength"
 * element. Both values are fixed as strings when the object is built.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;

public final class SignalStrength extends BaseEntity {
	private String value;
	private String threshold;
	
	public SignalStrength(Context context) {
		super("signalstrength");
		
		FNBApp app = (FNBApp)context.getApplicationContext();
		UiStateCache cache = app.cache;
		
		int voipLatency = app.latency;
		// Integer.MAX_VALUE is treated as no measurement and sent as "0"; any other latency is
		// sent as its decimal text.
		value = voipLatency == Integer.MAX_VALUE ? "0" : String.valueOf(voipLatency);
		
		String signalLevelThreshold = cache.getSettingValue("voip.signal.level.threshold");
		// check if this is a numeric value...
		if(signalLevelThreshold == null || !signalLevelThreshold.matches("\\d+")) {
			// A missing or non-numeric setting falls back to 100, and so do negatives and
			// decimals; e.g. "250" is kept, while "-5" becomes 100.
			signalLevelThreshold = "100";
		}
		// The parse round trip drops leading zeros, e.g. "007" becomes "7". A digit string beyond
		// int range makes parseInt throw NumberFormatException.
		int signalThreshold = Integer.parseInt(signalLevelThreshold);
		threshold = String.valueOf(signalThreshold);
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "signalstrength");
			serializer.attribute(null, "value", value);
			serializer.attribute(null, "threshold", threshold);
		serializer.endTag(null, "signalstrength");
	}

}

/*
 * Caches the most recent location fix from a broadcast, along with the connected Wi-Fi SSID and
 * the GSM cell id and area code, in the private "cache" preferences. Each broadcast that carries a
 * location overwrites every one of these keys, so readers only ever see the latest fix.
 */
package za.co.selvevo.connect.itt.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public class LocationChangedReceiver extends BroadcastReceiver {
	private static final String TAG = LocationChangedReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			// Broadcasts without a "location" extra are ignored, and the values cached earlier
			// stay in place.
			Location location = (Location) intent.getParcelableExtra("location");
			if (location != null) {
				SharedPreferences cache = context.getSharedPreferences("cache",
						Context.MODE_PRIVATE);
				if (cache != null) {
					SharedPreferences.Editor editor = cache.edit();
					editor.putString("location.provider", location.getProvider());
					// Coordinates are narrowed from double to float, so any precision beyond
					// float's roughly seven significant digits is lost.
					editor.putFloat("location.latitude",
							(float) location.getLatitude());
					editor.putFloat("location.longitude",
							(float) location.getLongitude());
					// A fix with no accuracy is stored as 0, which readers cannot tell apart from
					// a reported accuracy of exactly 0.
					editor.putFloat("location.accuracy",
							location.hasAccuracy() ? location.getAccuracy()
									: 0F);
					editor.putLong("location.timestamp", location.getTime());

					WifiManager mgr = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					// With no connection info the SSID is stored as an empty string, so the key is
					// always rewritten and never keeps the previous fix's network name.
					WifiInfo info = mgr.getConnectionInfo();
					if (info != null) {
						editor.putString("location.wifi", info.getSSID());
					} else {
						editor.putString("location.wifi", "");
					}
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					CellLocation cellLocation = tm.getCellLocation();
					// Only a GSM cell location supplies cid and lac; any other kind, or none,
					// stores -1 for both.
					GsmCellLocation gsmCellLocation = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation
							: null;
					if (gsmCellLocation != null) {
						editor.putInt("location.gsm.cid",
								gsmCellLocation.getCid());
						editor.putInt("location.gsm.lac",
								gsmCellLocation.getLac());
					} else {
						editor.putInt("location.gsm.cid", -1);
						editor.putInt("location.gsm.lac", -1);
					}
					// commit writes all keys together; if any step above throws, this is skipped
					// and nothing from this fix is saved.
					editor.commit();
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, "Failed to store location update", t);
		}
	}
}

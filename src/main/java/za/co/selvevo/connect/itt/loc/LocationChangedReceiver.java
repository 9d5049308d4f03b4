/*
 * Caches the latest location from a broadcast in the "cache" shared preferences, together with the
 * current Wi-Fi SSID and the GSM cell id and area code. Any failure, such as a denied system
 * service, is logged and none of the edits are committed.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public class LocationChangedReceiver extends BroadcastReceiver {
  private static final String TAG = LocationChangedReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      try {
        // A broadcast without this extra is ignored.
        Location location = (Location) intent.getParcelableExtra("location");
        if (location != null) {
          // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
          SharedPreferences preferences = context.getSharedPreferences("cache", 0);
          if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("location.provider", location.getProvider());
            // Latitude and longitude are narrowed from double to float, which keeps about seven
            // significant digits; for example, 45.1234567 is stored as about 45.12346.
            editor.putFloat("location.latitude", (float) location.getLatitude());
            editor.putFloat("location.longitude", (float) location.getLongitude());
            editor.putFloat("location.accuracy", location.hasAccuracy() ? location.getAccuracy() : 0F);
            // getTime is the time of the fix in epoch milliseconds, not the time of this
            // broadcast.
            editor.putLong("location.timestamp", location.getTime());
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null) {
              editor.putString("location.wifi", wifiInfo.getSSID());
            } else {
              // With no connection info an empty SSID is written, so the key is always present
              // after a commit.
              editor.putString("location.wifi", "");
            }
            // On a non-GSM network there is no GSM cell, which is stored as "no cell".
            Object cell = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
            GsmCellLocation cellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
            if (cellLocation != null) {
              editor.putInt("location.gsm.cid", cellLocation.getCid());
              editor.putInt("location.gsm.lac", cellLocation.getLac());
            } else {
              editor.putInt("location.gsm.cid", -1);
              editor.putInt("location.gsm.lac", -1);
            }
            // commit writes synchronously on the receiver's thread and returns whether it
            // succeeded, unlike apply; the result is ignored here.
            editor.commit();
          }
        }
      } catch (Throwable t) {
        // Catching Throwable keeps any failure, for example a SecurityException from the telephony
        // query, from escaping onReceive.
        Log.w(TAG, "Could not cache location", t);
      }
    }
  }
}

/*
 * Tracks the device position through the platform LocationManager and keeps the GSM cell id and
 * area code current through a CellChangeListener. Network and GPS updates come to this object, and
 * passive updates go to LocationChangedReceiver. Each fix is compared with lastLocation by
 * isBetterLocation. An accepted fix replaces it, is formatted into the shared latitude, longitude,
 * altitude and accuracy strings, and is posted as a LOCATION_UPDATED event. A position from the
 * "cache" preferences seeds lastLocation at construction, start registers the listeners, stop
 * removes them, and writeXml renders the current strings as a gps element.
 */
package fnb.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.loc.LocationChangedReceiver;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

public class AndroidGpsProvider extends LocationProvider implements GpsStatus.NmeaListener, LocationListener {

    private static final String TAG = AndroidGpsProvider.class.getSimpleName();

    /**
     * Created before the constructor body runs. It is registered for cell location changes in
     * start and unregistered in stop, and each change calls updateCellInfo.
     */
    private PhoneStateListener phoneStateListener = new CellChangeListener(this);

    public AndroidGpsProvider(final Context context) {
        // The superclass constructor must run first because loadCachedLocation reads
        // telephonyManager, which is assigned there. A null result leaves lastLocation unset until
        // the first accepted fix.
        super(context);

        // Load the lastLocation from cache
        lastLocation = loadCachedLocation(context);
    }


    // Timestamps more than 15 minutes in the future are moved back by one day
    private static long clampTimestamp(final long timestamp) {
        // 900000 ms is 15 minutes and 86400000 ms is one day. A fix stamped 20 minutes ahead of
        // the clock is treated as 23 hours 40 minutes old, while one 10 minutes ahead is kept as
        // is.
        return (timestamp > (System.currentTimeMillis() + 900000L)) ?
                timestamp - 86400000L : timestamp;

    }


    /**
     * Loads the location stored in the "cache" preferences.
     *
     * @param context the context used to read the preferences and the WiFi state
     * @return The cached <code>Location</code> instance, or null if no valid cache exists
     */
    private Location loadCachedLocation(final Context context) {

        // Any failure while reading the preferences or querying the WiFi and telephony services is
        // swallowed by the catch below and yields null.
        try {
            final SharedPreferences cache = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
            if (cache == null) {
                return null;
            }

            // The provider key marks that a location was stored at all; without it none of the
            // other keys are read.
            if (!cache.contains("location.provider")) {
                return null;
            }

            Location location = new Location(cache.getString("location.provider", ""));
            long timestamp = cache.getLong("location.timestamp", 0);
            // Age in whole minutes, taken as an absolute value so a future timestamp also ages. A
            // fix saved 90 minutes ago or 90 minutes ahead both give 90.
            long diff = Math.abs(System.currentTimeMillis() - timestamp) / 60000L;

            String ssid = cache.getString("location.wifi", null);
            int cid = cache.getInt("location.gsm.cid", -1);
            int lac = cache.getInt("location.gsm.lac", -1);

            location.setLatitude(cache.getFloat("location.latitude", 0.0f));
            location.setLongitude(cache.getFloat("location.longitude", 0.0f));
            location.setAccuracy(cache.getFloat("location.accuracy", 0.0f));
            location.setTime(cache.getLong("location.timestamp", 0));

            // Check if we are on the same WiFi network
            boolean wifiOK = false;
            final WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wInfo = wifimanager.getConnectionInfo();
            if (wInfo != null
                    && ssid != null
                    && ssid.equals(wInfo.getSSID())) {
                wifiOK = true;
            }

            // Check if we are on the same GSM cell site
            boolean gsmOK = false;
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
                // Both stored values must be present (not -1), the area code must match exactly
                // and the cell id may differ by at most 19. A stored cid of 1000 accepts current
                // cids 981 to 1019.
                if (lac != -1
                        && lac == ((GsmCellLocation) cellLocation).getLac()
                        && cid != -1
                        && Math.abs(cid - ((GsmCellLocation) cellLocation).getCid()) < 20) {
                    gsmOK = true;
                }
            }

            // Valid when younger than six hours or taken on the same WiFi network or cell site
            if (diff < 360L
                    || wifiOK
                    || gsmOK) {
                // A fix cached 400 minutes ago reaches here only when the WiFi or cell check
                // passed. The returned Location keeps its stored provider name and time.
                return location;
            }
        } catch (Throwable ignore) {
        }

        return null;
    }


    /**
     * Zero decimals gives a rounded whole number and any other value gives six fractional digits.
     * 12.3456789 with 6 gives "12.345679", and an accuracy of 14.6 with 0 gives "15".
     */
    private static String formatCoordinate(final double coordinate, final int decimals) {
        String result;
        if (decimals == 0) {
            result = String.format(Locale.US, "%.0f", coordinate);
        } else {
            result = String.format(Locale.US, "%.6f", coordinate);
        }

        result = result.replaceAll(",", ".");
        return result;
    }


    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
        // A null current best makes any candidate, even a null one, count as better. start relies
        // on this to pick the network fix when there is no GPS fix.
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }
        if (location == null) {
            // There is no new location
            return false;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = clampTimestamp(location.getTime()) - clampTimestamp(currentBestLocation.getTime());
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;

        } else if (isSignificantlyOlder) {
            // If the new location is more than two minutes older, it is not better
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        String provider1 = location.getProvider();
        String provider2 = currentBestLocation.getProvider();
        // Two null provider names count as the same. In the return below && binds tighter than ||,
        // so a fix wins when it is more accurate, newer and not less accurate, or newer from the
        // same provider and at most 200 metres worse. A GPS fix 30 seconds newer and 50 metres
        // worse than the current GPS fix is accepted, but the same fix against a network fix is
        // not.
        boolean isSameProvider = (provider1 == null)
                ? provider2 == null
                : provider1.equals(provider2);

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate || isNewer && !isLessAccurate
                || isNewer && !isSignificantlyLessAccurate && isSameProvider;
    }


    /**
     * A -1 reading or a non-GSM cell leaves the previous cid and lac strings in place. Called from
     * start and from CellChangeListener on each cell change.
     */
    final void updateCellInfo() {
        CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation != null) {
            if (cellLocation instanceof GsmCellLocation) {
                if (((GsmCellLocation) cellLocation).getCid() != -1) {
                    cid = Integer.toString(((GsmCellLocation) cellLocation).getCid());
                }

                if (((GsmCellLocation) cellLocation).getLac() != -1) {
                    lac = Integer.toString(((GsmCellLocation) cellLocation).getLac());
                }
            }
        }
    }


    @Override
    public final void start() {

        // Nothing is registered when neither location permission is granted. Inside this block
        // enabled is only ever set to true; the provider callbacks below recalculate it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                enabled = true;

                // Network and GPS updates both reach onLocationChanged, with a 15000 ms minimum
                // interval and a 25 metre minimum distance.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 15000, 25, this);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                enabled = true;

                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 15000, 25, this); // 15s * 25m
            }

            final Intent intent = new Intent(context.getApplicationContext(), LocationChangedReceiver.class);
            // Passive updates go as broadcasts to LocationChangedReceiver rather than to this
            // object, with a 1 ms interval and the same 25 metres. FLAG_UPDATE_CURRENT lets
            // repeated starts reuse the same PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= 8) {
                locationManager.requestLocationUpdates(
                        LocationManager.PASSIVE_PROVIDER,
                        1,
                        25,
                        pendingIntent);
            }

            Location networkLocation = null;
            Location gpsLocation = null;

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // With no GPS fix, the network fix is taken even if it is also null, and with no
            // network fix the GPS fix is taken. With both, the network fix wins only when
            // isBetterLocation prefers it.
            if (isBetterLocation(networkLocation, gpsLocation)) {
                lastLocation = networkLocation;
            } else {
                lastLocation = gpsLocation;
            }

            // The lastLocation chosen here replaces the cached one from the constructor, with null
            // when neither provider has a fix. In that case nothing is formatted or posted.
            if (lastLocation != null) {
                latitude = formatCoordinate(lastLocation.getLatitude(), 6);
                longitude = formatCoordinate(lastLocation.getLongitude(), 6);
                altitude = (lastLocation.hasAltitude()) ? formatCoordinate(lastLocation.getAltitude(), 6) : "";
                accuracy = (lastLocation.hasAccuracy()) ? formatCoordinate(lastLocation.getAccuracy(), 0) : "";

                EventBus.getInstance().post(
                        new Event(EventType.LOCATION_UPDATED)
                                .putParcelable("location", lastLocation)
                );
            }

            // updateCellInfo fills cid and lac at once instead of waiting for the first cell
            // change.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            CellLocation cellLocation = telephonyManager.getCellLocation();
            updateCellInfo();
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
    }


    @Override
    public void onProviderDisabled(String provider) {
        // Recalculated from the live state of both providers, so enabled stays true while either
        // one is on.
        enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    public void onProviderEnabled(String provider) {
        enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    public final void writeXml(XmlSerializer serializer) throws IOException {
        // Location attributes are blank while enabled is false even if values are stored. cid and
        // lac are written regardless.
        serializer
                .startTag(null, "gps")
                .attribute(null, "enabled", enabled ? "true" : "false")
                .attribute(null, "latitude", (enabled && latitude != null) ? latitude : "")
                .attribute(null, "longitude", (enabled && longitude != null) ? longitude : "")
                .attribute(null, "altitude", (enabled && altitude != null) ? altitude : "")
                .attribute(null, "accuracy", (enabled && accuracy != null) ? accuracy : "")
                .attribute(null, "cid", (cid != null) ? cid : "")
                .attribute(null, "lac", (lac != null) ? lac : "")
                .endTag(null, "gps");
    }


    @Override
    public final void stop() {
        // Each unregistration is guarded separately, so a failure removing location updates still
        // lets the cell listener be removed.
        try {
            if (locationManager != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    locationManager.removeUpdates(this);
                }
            }
        } catch (Throwable ignore) {
        }

        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        // Synchronized so the comparison with lastLocation and the update of the shared strings
        // happen as one step. A rejected fix changes nothing and posts no event.
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            latitude = formatCoordinate(lastLocation.getLatitude(), 6);
            longitude = formatCoordinate(lastLocation.getLongitude(), 6);
            altitude = (lastLocation.hasAltitude()) ? formatCoordinate(lastLocation.getAltitude(), 6) : "";
            accuracy = (lastLocation.hasAccuracy()) ? formatCoordinate(lastLocation.getAccuracy(), 0) : "";

            EventBus.getInstance().post(
                    new Event(EventType.LOCATION_UPDATED)
                            .putParcelable("location", lastLocation)
            );
        }
    }
}

/*
 * Tracks position through the Google Play services fused location API instead of LocationManager
 * listeners. start builds and connects a GoogleApiClient. Once onConnected runs with fine location
 * permission, it requests high-accuracy updates and registers a FusedCellChangeListener. Every
 * update that reaches onLocationChanged is written unfiltered into the shared strings and posted
 * as a LOCATION_UPDATED event. stop removes the updates, disconnects the client and unregisters
 * the listener, and writeXml refreshes enabled from the GPS provider state before rendering the
 * gps element.
 */
package fnb.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

public class FusedGpsProvider extends LocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    private static final String TAG = FusedGpsProvider.class.getSimpleName();

    /**
     * Null before start and after stop; start assigns a new client on each call.
     */
    private GoogleApiClient googleApiClient = null;

    private LocationRequest locationRequest;

    /**
     * Non-null only while the cell listener is registered. This lets onConnected avoid registering
     * it twice after a reconnect and lets stop skip unregistering one that never was.
     */
    private PhoneStateListener cellChangeListener = null;

    private boolean isGoogleConnected() {
        return (googleApiClient == null) ? false : googleApiClient.isConnected();
    }


    /**
     * Reflects only the platform GPS provider switch, not whether fused updates are arriving, and
     * gives false when context is null.
     */
    private boolean isGpsEnabled() {
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return false;
    }

    public FusedGpsProvider(final Context context) {
        super(context);
    }

    /**
     * A -1 reading or a non-GSM cell leaves the previous cid and lac strings unchanged. Called
     * from onConnected and from FusedCellChangeListener.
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
        // Nothing is requested here; location updates and cell listening begin in onConnected once
        // the connection completes.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }


    @Override
    public final void writeXml(XmlSerializer serializer) throws IOException {
        // Recomputed on each write, so a change to the GPS switch shows in the next XML even
        // without a new fix.
        enabled = isGpsEnabled();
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
        // Updates are removed and the client is disconnected only while it is connected. The cell
        // listener is unregistered and the client reference is cleared in every case.
        if (isGoogleConnected()) {
            if (isGoogleConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }

        if (cellChangeListener != null) {
            telephonyManager.listen(cellChangeListener, PhoneStateListener.LISTEN_NONE);
            cellChangeListener = null;
        }

        googleApiClient = null;
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Without fine location permission the connection stays open, but nothing is requested and
        // no cell listener is registered.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationRequest = new LocationRequest();

            // Update every 20 seconds by default
            locationRequest.setInterval(20000);

            // At most updates once every 15 seconds
            locationRequest.setFastestInterval(15000);

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            if (isGoogleConnected()) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }

            // Cell changes keep cid and lac current through a FusedCellChangeListener that stop
            // unregisters.
            if (cellChangeListener == null) {
                cellChangeListener = new FusedCellChangeListener(this);
                telephonyManager.listen(cellChangeListener, PhoneStateListener.LISTEN_CELL_LOCATION);
            }
            // Fills cid and lac at once rather than waiting for the first cell change.
            updateCellInfo();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
    }





    @Override
    public void onLocationChanged(Location location) {
        // Every fix is accepted without comparison, and String.valueOf keeps the full double text.
        // getAltitude gives 0.0 for a fix without altitude, so altitude is never empty after an
        // update. lastLocation is not touched here.
        enabled = isGpsEnabled();
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        accuracy = String.valueOf(location.getAccuracy());
        altitude = String.valueOf(location.getAltitude());

        EventBus.getInstance().post(
                new Event(EventType.LOCATION_UPDATED)
                        .putParcelable("location", location)
        );
    }
}

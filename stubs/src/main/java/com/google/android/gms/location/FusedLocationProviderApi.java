package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi. It
 * fuses the device's own providers: a request listens to the network provider, and to GPS too for
 * PRIORITY_HIGH_ACCURACY, at the request's fastest interval, and hands every fix to the listener.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests =
            new HashMap<LocationListener, android.location.LocationListener>();

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.NETWORK_PROVIDER.equals(provider) || (LocationManager.GPS_PROVIDER.equals(provider)
                    && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                // Updates are asked for at the fastest interval and always delivered on the main
                // looper; the real API aims for the request's interval and delivers on the calling
                // thread's looper.
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, platform, Looper.getMainLooper());
            }
        }
        requests.put(listener, platform);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = requests.remove(listener);
        if (platform != null) {
            ((LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platform);
        }
    }
}

package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener: told each
 * fix the fused location API delivers.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}

package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: the
 * instance form of GooglePlayServicesUtil's availability check.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }
}

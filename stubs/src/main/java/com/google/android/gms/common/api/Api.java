package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: names one Play services
 * API (location, wearable) that a GoogleApiClient is built for.
 */
public final class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}

package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.PutDataRequest: a data item
 * (path and DataMap bytes) to put into the wearable network.
 */
public final class PutDataRequest {

    public final String path;
    public final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}

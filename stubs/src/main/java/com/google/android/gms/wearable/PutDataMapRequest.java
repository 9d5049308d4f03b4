package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.PutDataMapRequest: builds a
 * PutDataRequest for a path from a DataMap.
 */
public final class PutDataMapRequest {

    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.toByteArray());
    }
}

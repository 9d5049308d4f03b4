package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.DataApi: data items put over a
 * connected client are kept in items, shared with the watch side (a test or run reads them).
 */
public final class DataApi {

    public final List<PutDataRequest> items = new CopyOnWriteArrayList<PutDataRequest>();

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        items.add(request);
    }
}

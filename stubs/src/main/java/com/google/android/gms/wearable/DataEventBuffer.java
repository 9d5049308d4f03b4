package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.DataEventBuffer: the data item
 * changes handed to WearableListenerService.onDataChanged (the app reads none of them).
 */
public final class DataEventBuffer {
}

package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.Node: a device (watch) in the
 * wearable network.
 */
public interface Node {
    String getId();

    String getDisplayName();
}

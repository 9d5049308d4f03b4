package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' com.google.android.gms.wearable.Asset: a binary blob (an image)
 * sent with a data item.
 */
public final class Asset {

    public final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}

/*
 * Parcelable creator for WatchDevice. It calls the two-argument constructor with the Parcel and a
 * zero byte, and allocates arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class WatchDeviceCreator implements Parcelable.Creator<WatchDevice> {
    @Override
    public final WatchDevice createFromParcel(Parcel in) {
        return new WatchDevice(in, (byte) 0);
    }

    @Override
    public final WatchDevice[] newArray(int size) {
        return new WatchDevice[size];
    }
}

/*
 * Parcelable creator for WatchData. It calls the two-argument constructor with the Parcel and a
 * zero byte, and allocates WatchData arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class WatchDataCreator implements Parcelable.Creator<WatchData> {
	@Override
	public final WatchData createFromParcel(Parcel in) {
		return new WatchData(in, (byte) 0);
	}

	@Override
	public final WatchData[] newArray(int size) {
		return new WatchData[size];
	}
}

/*
 * Parcelable creator for Geofence. It calls the two-argument constructor with the Parcel and a
 * zero byte, and allocates Geofence arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class GeofenceCreator implements Parcelable.Creator<Geofence> {
	@Override
	public final Geofence createFromParcel(Parcel in) {
		return new Geofence(in, (byte) 0);
	}

	@Override
	public final Geofence[] newArray(int size) {
		return new Geofence[size];
	}
}

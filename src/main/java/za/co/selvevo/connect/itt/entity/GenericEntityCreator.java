/*
 * Parcelable creator for GenericEntity: it reads each instance from a Parcel and allocates arrays
 * of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class GenericEntityCreator implements Parcelable.Creator<GenericEntity> {
	@Override
	public final GenericEntity createFromParcel(Parcel in) {
		return new GenericEntity(in);
	}

	@Override
	public final GenericEntity[] newArray(int size) {
		return new GenericEntity[size];
	}
}

/*
 * Recreates RequestElement objects from a Parcel through RequestElement's package-private (Parcel,
 * byte) constructor, and allocates RequestElement arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestElementCreator implements Parcelable.Creator {
	RequestElementCreator() {
	}

	public final Object createFromParcel(Parcel in) {
		return new RequestElement(in, (byte) 0);
	}

	public final Object[] newArray(int size) {
		return new RequestElement[size];
	}
}

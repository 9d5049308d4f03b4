/*
 * Recreates Parent objects from a Parcel through Parent's package-private (Parcel, byte)
 * constructor, and allocates Parent arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ParentCreator implements Parcelable.Creator {
	ParentCreator() {
	}

	public final Object createFromParcel(Parcel in) {
		return new Parent(in, (byte) 0);
	}

	public final Object[] newArray(int size) {
		return new Parent[size];
	}
}

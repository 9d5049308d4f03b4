/*
 * Parcelable creator that rebuilds Form objects from a Parcel and allocates Form arrays of the
 * requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class FormCreator implements Parcelable.Creator<Form> {
	@Override
	public final Form createFromParcel(Parcel in) {
		return new Form(in);
	}

	@Override
	public final Form[] newArray(int size) {
		return new Form[size];
	}
}

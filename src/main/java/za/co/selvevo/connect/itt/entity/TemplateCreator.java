/*
 * Parcelable creator for Template. It calls the two-argument constructor with the Parcel and a
 * zero byte, and allocates Template arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TemplateCreator implements Parcelable.Creator<Template> {
	@Override
	public final Template createFromParcel(Parcel in) {
		return new Template(in, (byte) 0);
	}

	@Override
	public final Template[] newArray(int size) {
		return new Template[size];
	}
}

/*
 * Recreates Setting objects from a Parcel through Setting's package-private (Parcel, byte)
 * constructor, and allocates Setting arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingCreator implements Parcelable.Creator {
	SettingCreator() {
	}

	public final Object createFromParcel(Parcel in) {
		return new Setting(in, (byte) 0);
	}

	public final Object[] newArray(int size) {
		return new Setting[size];
	}
}

/*
 * A Parcelable creator that rebuilds Group objects from a Parcel and allocates Group arrays.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel source) {
		return new Group(source);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new Group[size];
	}

}

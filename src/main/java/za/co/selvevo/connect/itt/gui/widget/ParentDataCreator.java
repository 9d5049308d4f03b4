/*
 * A Parcelable creator that rebuilds ParentData objects from a Parcel and allocates ParentData
 * arrays.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class ParentDataCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel source) {
		return new ParentData(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new ParentData[size];
	}

}

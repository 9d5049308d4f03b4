/*
 * A Parcelable creator that rebuilds NoData objects from a Parcel and allocates NoData arrays.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class NoDataCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel source) {
		return new NoData(source);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new NoData[size];
	}

}

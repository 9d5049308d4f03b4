/*
 * A Parcelable creator that rebuilds PageButton objects from a Parcel and allocates PageButton
 * arrays.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class PageButtonCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(final Parcel source) {
		return new PageButton(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new PageButton[size];
	}

}

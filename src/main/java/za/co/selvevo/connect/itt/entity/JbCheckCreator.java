/*
 * Parcelable creator that rebuilds JbCheck objects through the constructor taking the parcel and a
 * byte, and allocates typed arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class JbCheckCreator implements Parcelable.Creator<JbCheck> {

    @Override
    public final JbCheck createFromParcel(final Parcel parcel) {
        return new JbCheck(parcel, (byte) 0);
    }

    @Override
    public final JbCheck[] newArray(final int i) {
        return new JbCheck[i];
    }

}

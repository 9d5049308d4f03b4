/*
 * Parcelable creator that rebuilds JbResult objects through the constructor taking the parcel and
 * a byte, and allocates typed arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class JbResultCreator implements Parcelable.Creator<JbResult> {

    @Override
    public final JbResult createFromParcel(final Parcel parcel) {
        return new JbResult(parcel, (byte) 0);
    }

    @Override
    public final JbResult[] newArray(final int i) {
        return new JbResult[i];
    }

}

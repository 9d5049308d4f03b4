/*
 * Parcelable creator that rebuilds JailbreakInfo objects through the constructor taking the parcel
 * and a byte, and allocates typed arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class JailbreakInfoCreator implements Parcelable.Creator<JailbreakInfo> {

    @Override
    public final JailbreakInfo createFromParcel(final Parcel parcel) {
        return new JailbreakInfo(parcel, (byte) 0);
    }

    @Override
    public final JailbreakInfo[] newArray(final int i) {
        return new JailbreakInfo[i];
    }

}

/*
 * Parcelable creator that rebuilds ConnectNumber objects from a Parcel and allocates ConnectNumber
 * arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ConnectNumberCreator implements Parcelable.Creator<ConnectNumber> {
    @Override
    public final ConnectNumber createFromParcel(Parcel in) {
        return new ConnectNumber(in);
    }

    @Override
    public final ConnectNumber[] newArray(int size) {
        return new ConnectNumber[size];
    }
}

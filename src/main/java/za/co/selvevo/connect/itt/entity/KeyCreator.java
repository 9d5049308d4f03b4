/*
 * Parcelable creator that rebuilds Key objects through the constructor taking the parcel and a
 * byte, and allocates typed arrays.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class KeyCreator implements Parcelable.Creator<Key> {

    @Override
    public final Key createFromParcel(final Parcel p) {
        return new Key(p, (byte) 0);
    }

    @Override
    public final Key[] newArray(final int length) {
        return new Key[length];
    }

}

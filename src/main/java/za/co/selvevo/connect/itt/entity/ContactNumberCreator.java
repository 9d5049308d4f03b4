/*
 * Parcelable creator that rebuilds ContactNumber objects from a Parcel and allocates ContactNumber
 * arrays of the requested size.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactNumberCreator implements Parcelable.Creator<ContactNumber> {
    @Override
    public final ContactNumber createFromParcel(Parcel in) {
        return new ContactNumber(in);
    }

    @Override
    public final ContactNumber[] newArray(int size) {
        return new ContactNumber[size];
    }
}

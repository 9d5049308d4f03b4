/*
 * Rebuilds DataReference instances from a Parcel and allocates DataReference arrays, acting as the
 * Parcelable creator for that type.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class DataReferenceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel (Parcel source) {
        return new DataReference (source, (byte) 0);
    }

    @Override
    public final Object[] newArray (int size) {
        return new DataReference[size];
    }
}

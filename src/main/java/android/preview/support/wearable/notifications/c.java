package android.preview.support.wearable.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator of RemoteInput (RemoteInput.CREATOR): reads one back from its parcelled Bundle.
 */
final class c implements Parcelable.Creator<RemoteInput> {

    @Override
    public RemoteInput createFromParcel(Parcel source) {
        return new RemoteInput(source, (byte) 0);
    }

    @Override
    public RemoteInput[] newArray(int size) {
        return new RemoteInput[size];
    }
}

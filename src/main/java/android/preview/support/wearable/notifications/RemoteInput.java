/*
 * Stores a remote input definition in a Parcel by packing its four fields into one Bundle under
 * fixed keys, and unpacks them from the same keys.
 */
package android.preview.support.wearable.notifications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteInput implements Parcelable {
    public static final Creator CREATOR;
    public final String a;
    public final String b;
    public final String[] c;
    public final boolean d;

    private RemoteInput(Parcel source) {
        super();
        Bundle bundle = source.readBundle();
        this.a = bundle.getString("return_key");
        this.b = bundle.getString("label");
        this.c = bundle.getStringArray("choices");
        this.d = bundle.getBoolean("allowFreeFormInput");
    }

    /**
     * Package-visible route to the private Parcel constructor; the byte argument only selects this
     * overload and is never read.
     */
    RemoteInput(Parcel source, byte ignored) {
        this(source);
    }

    static {
        CREATOR = new c();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        final Bundle bundle = new Bundle();
        bundle.putString("return_key", this.a);
        // label and choices are written only when non-null; getString and getStringArray return
        // null for absent keys, so null survives the round trip.
        if (this.b != null) {
            bundle.putString("label", this.b);
        }
        if (this.c != null) {
            bundle.putStringArray("choices", this.c);
        }
        bundle.putBoolean("allowFreeFormInput", this.d);
        out.writeBundle(bundle);
    }
}

/*
 * Stores a labelled phone number as a Form whose entity type is number, with the label in key and
 * the number in value, and writes it as a number XML tag with label and number attributes. Its
 * Parcel layout, key then value, is the same as Form's, but its CREATOR rebuilds a ContactNumber.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A labelled number.
 */
public class ContactNumber extends Form {
    private static final String TAG = ContactNumber.class.getSimpleName();
    public static final Parcelable.Creator<ContactNumber> CREATOR = new Parcelable.Creator<ContactNumber>() {

        @Override
        public ContactNumber createFromParcel(final Parcel source) {
            return new ContactNumber(source);
        }

        @Override
        public ContactNumber[] newArray(final int size) {
            return new ContactNumber[size];
        }

    };

    ContactNumber(final Parcel in) {
        // Starts with an empty key and value, then fills both from the Parcel in the order
        // writeToParcel used.
        super("number", "", "");
        this.key = ViewUtils.nullToEmpty(in.readString());
        this.value = ViewUtils.nullToEmpty(in.readString());
    }

    public ContactNumber(final String label, final String number) {
        super("number", label, number);
        // Re-assigns the fields already set by the superclass constructor.
        this.value = number;
        this.key = label;
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "number");
        serializer.attribute(null, "label", this.key);
        serializer.attribute(null, "number", this.value);
        serializer.endTag(null, "number");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

}

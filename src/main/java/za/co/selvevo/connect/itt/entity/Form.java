/*
 * Holds a key/value string pair as an entity, of type form by default, written as a form XML tag
 * with key and value attributes and copied through a Parcel as key then value. The fields are
 * protected so that subclasses such as ContactNumber can reuse them under their own tag and
 * attribute names.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Pair of a key and a value.
 */
public class Form extends BaseEntity implements Parcelable {
    private static final String TAG = Form.class.getSimpleName();
    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {

        @Override
        public Form createFromParcel(final Parcel source) {
            return new Form(source);
        }

        @Override
        public Form[] newArray(final int size) {
            return new Form[size];
        }

    };

    protected String key;
    protected String value;

    Form(final Parcel in) {
        // Always restores the entity type form, because the type is not written to the Parcel.
        super("form");
        this.key = ViewUtils.nullToEmpty(in.readString());
        this.value = ViewUtils.nullToEmpty(in.readString());
    }

    public Form(final String key, final String value) {
        super("form");
        this.key = ViewUtils.nullToEmpty(key);
        this.value = ViewUtils.nullToEmpty(value);
    }

    /**
     * Lets a subclass choose its own entity type; writeXml here still writes a form tag, so
     * subclasses override it.
     */
    public Form(final String type, final String key, final String value) {
        super(type);
        this.key = ViewUtils.nullToEmpty(key);
        this.value = ViewUtils.nullToEmpty(value);
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "form");
        serializer.attribute(null, "key", this.key);
        serializer.attribute(null, "value", this.value);
        serializer.endTag(null, "form");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 
     * @return this entity with all it's enclosed keys and values
     */
    @Override
    public String toString() {
        // For example, key a with value b gives key:a value:b.
        return "key:" + key + " value:" + value;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

}

/*
 * Represents a moredata element carrying type, parent and key strings; it is created from an
 * attribute map or a Parcel and written as XML or to a Parcel. Every field is passed through
 * ViewUtils.nullToEmpty, and hasKey records whether the key is non-blank. The Parcel holds type,
 * parent and key in that order, matching writeToParcel.
 */
package za.co.selvevo.connect.itt.cache.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A "moredata" element with type, parent and key.
 */
public class MoreData extends BaseEntity implements Parcelable {
    private static final String TAG = MoreData.class.getSimpleName();
    public static final Parcelable.Creator<MoreData> CREATOR = new Parcelable.Creator<MoreData>() {

        @Override
        public MoreData createFromParcel(final Parcel source) {
            return new MoreData(source);
        }

        @Override
        public MoreData[] newArray(final int size) {
            return new MoreData[size];
        }

    };

    public final String type;
    public final String parent;
    public final String key;
    public final boolean hasKey;

    private MoreData(final Parcel in) {
        // The entity type is the fixed string moredata on both construction paths.
        super("moredata");
        this.type = ViewUtils.nullToEmpty(in.readString());
        this.parent = ViewUtils.nullToEmpty(in.readString());
        this.key = ViewUtils.nullToEmpty(in.readString());
        // Derived from the key just read; hasKey is never stored in the Parcel.
        this.hasKey = !ViewUtils.isBlankOrNull(this.key);
    }

    private MoreData(final String type, final String parent, final String key) {
        super("moredata");
        this.type = ViewUtils.nullToEmpty(type);
        this.parent = ViewUtils.nullToEmpty(parent);
        this.key = ViewUtils.nullToEmpty(key);
        this.hasKey = !ViewUtils.isBlankOrNull(key);
    }

    /**
     * Create a {@link MoreData} from an element's attributes
     * 
     * @param element attributes holding the "key"
     * @param type the type
     * @param parent the parent
     * @return a new {@link MoreData} or null if it could not be created
     */
    public static MoreData create(final Map<String, String> element, final String type,
            final String parent) {
        try {
            // Only the key comes from the map; a null map throws NullPointerException here, and
            // the catch turns that into a null result.
            return new MoreData(type, parent, element.get("key"));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Serialise this {@link BaseEntity} to a stream
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, "moredata");
        // All three attributes are written every time, with whatever value nullToEmpty produced.
        serializer.attribute(null, "type", type);
        serializer.attribute(null, "parent", parent);
        serializer.attribute(null, "key", key);
        serializer.endTag(null, "moredata");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: type, then parent, then key.
        dest.writeString(type);
        dest.writeString(parent);
        dest.writeString(key);
    }
}

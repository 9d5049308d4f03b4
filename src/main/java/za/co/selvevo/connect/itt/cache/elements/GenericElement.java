/*
 * Holds an element as a tag name plus a map of string attributes, built from parsed XML or from a
 * Parcel, and written back as XML or to a Parcel. In the Parcel, the tag name comes first, then
 * one two-string array per attribute, then a null array that ends the list, so writeToParcel and
 * the Parcel constructor must stay in step. Equality and hashing both rest on the tag name and the
 * attribute map, and the hash is fixed when the element is constructed.
 */
package za.co.selvevo.connect.itt.cache.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Element with a tag name and arbitrary attributes.
 */
public class GenericElement extends BaseEntity implements Parcelable {
    private static final String TAG = GenericElement.class.getSimpleName();
    public static final Parcelable.Creator<GenericElement> CREATOR = new Parcelable.Creator<GenericElement>() {

        @Override
        public GenericElement createFromParcel(final Parcel source) {
            return new GenericElement(source);
        }

        @Override
        public GenericElement[] newArray(final int size) {
            return new GenericElement[size];
        }

    };

    public final Map<String, String> attributes = new HashMap<String, String>();
    private final int hashcode;

    private GenericElement(final Parcel in) {
        super(ViewUtils.nullToEmpty(in.readString()));
        // Reads key/value pairs until createStringArray yields null, the end marker that
        // writeToParcel writes last; for {a=1} the Parcel holds the tag, then [a, 1], then the
        // null array.
        for (String[] parts = in.createStringArray(); parts != null; parts = in.createStringArray()) {
            this.attributes.put(parts[0], parts[1]);
        }
        // Uses the same formula as the public constructor, so equal elements built by either path
        // hash alike.
        this.hashcode = this.entityType.hashCode() + this.attributes.hashCode();
    }

    public GenericElement(final String entityType, final Map<String, String> root) {
        super(entityType);
        this.attributes.putAll(root);
        this.hashcode = entityType.hashCode() + root.hashCode();
    }

    public static GenericElement fromXml(final String xml) {
        final XmlTag parsed = ViewUtils.parseXml(xml);
        // Returns null when ViewUtils.parseXml gives no tag.
        return (parsed != null) ? new GenericElement(parsed.name, parsed.attributes) : null;
    }

    @Override
    public final String getProperty(final String key, final String defaultValue) {
        // Tests containsKey rather than checking for null, so a key mapped to null returns null
        // instead of the default.
        return this.attributes.containsKey(key) ? this.attributes.get(key) : defaultValue;
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, this.entityType);
        // Attributes come out in HashMap iteration order, not in the order they were added.
        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            serializer.attribute(null, entry.getKey(), entry.getValue());
        }
        serializer.endTag(null, this.entityType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof GenericElement) && this.entityType.equals(((GenericElement) o).entityType)
                && this.attributes.equals(((GenericElement) o).attributes)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.hashcode;
    }

    @Override
    public String toString() {
        return "GenericElement [attributes=" + this.attributes + ", hashcode=" + this.hashcode + "]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.entityType);
        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            dest.writeStringArray(new String[] { entry.getKey(), entry.getValue() });
        }
        // This signifies the end of the list
        dest.writeStringArray(null);
    }
}

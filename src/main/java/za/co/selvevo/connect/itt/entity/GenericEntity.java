/*
 * Keeps an entity as a type name plus a private copy of a string attribute map, written as an XML
 * tag named after the type with one attribute per entry. In the Parcel, the type string comes
 * first, then the map written with Parcel.writeMap, and both are read back with readMap in the
 * same order.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Entity with a type name and arbitrary attributes.
 */
public class GenericEntity extends BaseEntity implements Parcelable {
    private static final String TAG = GenericEntity.class.getSimpleName();
    public static final Parcelable.Creator<GenericEntity> CREATOR = new Parcelable.Creator<GenericEntity>() {

        @Override
        public GenericEntity createFromParcel(final Parcel source) {
            return new GenericEntity(source);
        }

        @Override
        public GenericEntity[] newArray(final int size) {
            return new GenericEntity[size];
        }

    };

    private final Map<String, String> attributes = new HashMap<String, String>();

    GenericEntity(final Parcel in) {
        super(ViewUtils.nullToEmpty(in.readString()));
        // Fills the existing final map rather than replacing it, and hands the class's own loader
        // to readMap for the values.
        in.readMap(this.attributes, this.getClass().getClassLoader());
    }

    public GenericEntity(final String entityType, final Map<String, String> root) {
        super(entityType);
        // Copies the entries, so later changes to root do not reach this entity.
        this.attributes.putAll(root);
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, this.entityType);
        // Attribute order follows HashMap iteration.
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
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.entityType);
        dest.writeMap(this.attributes);
    }
}

/*
 * Wraps a single id string. It is written as a key element with one id attribute, or as one string
 * in a Parcel.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class Key extends BaseEntity implements Parcelable {

   public final String id;

   /** The android.os.Parcelable.Creator for Key objects. */
   public static final Parcelable.Creator<Key> CREATOR = new KeyCreator();

   private Key(final Parcel source) {
      super("key");
      this.id = ViewUtils.nullToEmpty(source.readString());
   }

   // Used by the package's Parcelable.Creator.
   Key(final Parcel source, final byte marker) {
      this(source);
   }

   public Key(final String id) {
      super("key");
      // Both constructors pass the id through ViewUtils.nullToEmpty before storing it in the final
      // field.
      this.id = ViewUtils.nullToEmpty(id);
   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "key");
      serializer.attribute(null, "id", this.id);
      serializer.endTag(null, "key");
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public String toString() {
      // Returns the bare id, so a Key prints exactly as its id string does.
      return this.id;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.id);
   }
}

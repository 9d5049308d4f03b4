/*
 * Wraps a single id string. It is written as a parent element with one id attribute, or as one
 * string in a Parcel.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class Parent extends BaseEntity implements Parcelable {

   public final String id;

   /** The android.os.Parcelable.Creator for Parent objects. */
   public static final Parcelable.Creator<Parent> CREATOR = new ParentCreator();

   private Parent(final Parcel source) {
      super("parent");
      this.id = ViewUtils.nullToEmpty(source.readString());
   }

   // Used by the package's Parcelable.Creator.
   Parent(final Parcel source, final byte marker) {
      this(source);
   }

   public Parent(final String id) {
      super("parent");
      // The id goes through ViewUtils.nullToEmpty here as well as in the Parcel constructor, and
      // the final field cannot change afterwards.
      this.id = ViewUtils.nullToEmpty(id);
   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "parent");
      serializer.attribute(null, "id", this.id);
      serializer.endTag(null, "parent");
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public String toString() {
      // Returns only the id, so string concatenation shows the Parent as its id.
      return this.id;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.id);
   }
}

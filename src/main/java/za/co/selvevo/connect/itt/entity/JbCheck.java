/*
 * Holds one check as three strings, id, type and value. The check is built from an attribute map
 * by fromMap or rebuilt from a Parcel. writeXml emits it as a jbcheck element, and the Parcel read
 * and write order is id, type, value in both directions.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/** Data container for the JbCheck object.
 * 
 *
 */
public class JbCheck extends BaseEntity implements Parcelable {

   @SuppressWarnings("unused")
   private static final String TAG43 = JbCheck.class.getSimpleName();

   public String id;

   public String type;

   public String value;

   /** The android.os.Parcelable.Creator for JbCheck objects. */
   public static final Parcelable.Creator<JbCheck> CREATOR = new JbCheckCreator();

   private JbCheck(final Parcel source) {
      super("jbcheck");

      // Reads in the same order writeToParcel writes: id, then type, then value.
      this.id = ViewUtils.nullToEmpty(source.readString());
      this.type = ViewUtils.nullToEmpty(source.readString());
      this.value = ViewUtils.nullToEmpty(source.readString());
   }

   // Used by the package's Parcelable.Creator.
   JbCheck(final Parcel source, final byte marker) {
      // The marker byte is ignored; it only separates this package-visible signature from the
      // private one.
      this(source);
   }

   private JbCheck(final String id, final String type, final String value) {
      super("jbcheck");

      this.id = id;
      this.type = type;
      this.value = value;
   }

   /**
    * A key absent from the map gives a null field, because Map.get returns null. A null map throws
    * NullPointerException here, since nothing is caught, unlike Geofence.fromMap.
    */
   public static JbCheck fromMap(final Map<String, String> jbCheckProperties) {

      return new JbCheck(jbCheckProperties.get("id"), jbCheckProperties.get("type"), jbCheckProperties.get("value"));

   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "jbcheck");
      serializer.attribute(null, "id", this.id);
      serializer.attribute(null, "type", this.type);
      serializer.attribute(null, "value", this.value);
      serializer.endTag(null, "jbcheck");
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /** {@inheritDoc} */
   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.id);
      dest.writeString(this.type);
      dest.writeString(this.value);
   }

}

/*
 * Represents an XML element whose tag name and attributes are chosen at run time. The tag goes to
 * BaseEntity and comes back as entityType, and the attributes live in a Bundle of strings.
 * writeXml emits one empty element with each Bundle entry as an attribute.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class RequestElement extends BaseEntity implements Parcelable {

   @SuppressWarnings("unused")
   private static final String TAG45 = RequestElement.class.getSimpleName();

   /** The android.os.Parcelable.Creator for RequestElement objects. */
   public static final Parcelable.Creator<RequestElement> CREATOR = new RequestElementCreator();

   public final Bundle params = new Bundle();

   private RequestElement(final Parcel source) {
      // The tag is read first because writeToParcel writes entityType before the Bundle. It is
      // read inside the super call because that call must come first in a constructor.
      super(ViewUtils.nullToEmpty(source.readString()));

      // putAll copies the read entries into the final params Bundle, which cannot be reassigned.
      this.params.putAll(source.readBundle());

      for (final String key : this.params.keySet()) {
      }
   }

   // Used by the package's Parcelable.Creator.
   RequestElement(final Parcel source, final byte marker) {
      this(source);
   }

   public RequestElement(final String tag, final Map<String, String> attributes) {
      super(tag);

      // Each map entry becomes a string in params. A null map throws NullPointerException here.
      for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
         this.params.putString(attribute.getKey(), attribute.getValue());
      }
   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, this.entityType);
      // Attributes follow the iteration order of the Bundle's key set, which need not match the
      // order of the map given to the constructor.
      for (final String key : this.params.keySet()) {
         serializer.attribute(null, key, this.params.getString(key));
      }
      serializer.endTag(null, this.entityType);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /** {@inheritDoc} */
   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.entityType);
      dest.writeBundle(this.params);
   }

}

/*
 * Pairs an id with a result string and writes them as a jbresult element. This is the child form
 * that JailbreakInfo emits for each entry in its results list.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

/** Data container for the JbResult object.
 * 
 *
 */
public class JbResult extends BaseEntity implements Parcelable {

   private static final String TAG44 = JbResult.class.getSimpleName();

   /** The android.os.Parcelable.Creator for JbResult objects. */
   public static final Parcelable.Creator<JbResult> CREATOR = new JbResultCreator();

   private String id;

   /**
    * The jbType argument becomes the id field, so it is written as the id attribute.
    */
   public JbResult(String jbType, String result) {
      super("jbresult");

      this.id = jbType;
      this.result = result;
   }

   private JbResult(final Parcel source) {
      super("jbresult");

      // Read order, id then result, matches writeToParcel. Both values pass through
      // ViewUtils.nullToEmpty, unlike the public constructor.
      this.id = ViewUtils.nullToEmpty(source.readString());
      this.result = ViewUtils.nullToEmpty(source.readString());
   }

   // Used by the package's Parcelable.Creator.
   JbResult(final Parcel source, final byte marker) {
      this(source);
   }

   private String result;

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "jbresult");
      serializer.attribute(null, "id", this.id);
      serializer.attribute(null, "result", this.result);
      serializer.endTag(null, "jbresult");
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /** {@inheritDoc} */
   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.id);
      dest.writeString(this.result);
   }
}

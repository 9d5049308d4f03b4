/*
 * Groups a timestamp, a time-taken value, a non-Play-app flag and two lists, JbCheck checks and
 * JbResult results, under one jailbreak entity. Results are appended through addResult and written
 * as jbresult children inside the jailbreak element. Both lists travel through a Parcel, but
 * writeXml emits only the results.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/** Data container for the Jailbreak object.
 *
 *
 */
public class JailbreakInfo extends BaseEntity implements Parcelable {

   private static final String TAG42 = JailbreakInfo.class.getSimpleName();

   public List<JbCheck> checks = new ArrayList<JbCheck>();

   public String nonPlayAppAllowed;

   public List<JbResult> results = new ArrayList<JbResult>();

   public String timeTaken;

   public String timestamp;

   /** The android.os.Parcelable.Creator for JailbreakInfo objects. */
   public static final Parcelable.Creator<JailbreakInfo> CREATOR = new JailbreakInfoCreator();

   public JailbreakInfo() {
      super("jailbreak");

   }

   private JailbreakInfo(final Parcel source) {
      super("jailbreak");

      this.timestamp = source.readString();
      this.timeTaken = source.readString();
      this.nonPlayAppAllowed = source.readString();

      this.checks = new ArrayList<JbCheck>();
      // readArrayList needs this class loader to locate the element classes and their CREATOR
      // fields. Checks are read before results, matching the order writeToParcel writes them.
      this.checks.addAll(source.readArrayList(getClass().getClassLoader()));

      this.results = new ArrayList<JbResult>();
      this.results.addAll(source.readArrayList(getClass().getClassLoader()));
   }

   // Used by the package's Parcelable.Creator.
   JailbreakInfo(final Parcel source, final byte marker) {
      this(source);
   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "jailbreak");
      serializer.attribute(null, "timestamp", this.timestamp);
      serializer.attribute(null, "timetaken", this.timeTaken);
      serializer.attribute(null, "android_nonplayappallowed", this.nonPlayAppAllowed);

      // Each result writes its own jbresult child, in the order it was added.
      for (final JbResult result : this.results) {
         result.writeXml(serializer);
      }

      serializer.endTag(null, "jailbreak");
   }

   /**
    * Appends to the end of the list without checking for null or duplicates; writeXml keeps this
    * order.
    */
   public final void addResult(final JbResult result) {

      this.results.add(result);

   }

   @Override
   public int describeContents() {
      return 0;
   }

   /** {@inheritDoc} */
   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(this.timestamp);
      dest.writeString(this.timeTaken);
      dest.writeString(this.nonPlayAppAllowed);
      // Written as lists so the Parcel constructor can read them back with readArrayList.
      dest.writeList(this.checks);
      dest.writeList(this.results);
   }

}

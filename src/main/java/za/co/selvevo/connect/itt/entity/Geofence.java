/*
 * Holds one geofence's ten attributes as strings and moves them between three forms: an XML
 * element, an attribute map and an Android Parcel. fromXml parses an XML string with
 * ViewUtils.parseXml and reads the root tag's attributes, fromMap reads the same keys from a plain
 * map, and writeXml emits them back as a single geofence element. writeToParcel and the Parcel
 * constructor must list the fields in the same order, because a Parcel carries no field names. No
 * value is converted to a number or date: latitude, radius and the rest stay text throughout.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

/** Data container for the Geofence xml entity.
 * 
 * <code>
 *  <geofence id="..." parent="..." type="..." latitude="..." longitude="..."
 *   radius="..." trigger="..."
 *   android_notification_responsiveness="..." expiry_date_time="..."
 *   dwell_time="..."/>
 * </code>
 */
public final class Geofence extends BaseEntity implements Parcelable {

   private static final String TAG41 = Geofence.class.getSimpleName();

   /** The android.os.Parcelable.Creator for Geofence objects. */
   public static final Parcelable.Creator<Geofence> CREATOR = new GeofenceCreator();

   public String dwellTime;

   public String expiryDateTime;

   public String latitude;

   public String longitude;

   public String notificationResponsiveness;

   public String parent;

   public String radius;

   public String id;
   public String type;

   public String trigger;

   /**
    * Reads the ten strings in exactly the order writeToParcel writes them, id first and dwellTime
    * last. Adding, removing or reordering a field in only one of the two methods shifts every
    * later value into the wrong field. Each value here passes through ViewUtils.nullToEmpty, while
    * the string constructor stores values as given.
    */
   private Geofence(final Parcel source) {
      super("geofence");

      this.id = ViewUtils.nullToEmpty(source.readString());
      this.parent = ViewUtils.nullToEmpty(source.readString());
      this.type = ViewUtils.nullToEmpty(source.readString());
      this.latitude = ViewUtils.nullToEmpty(source.readString());
      this.longitude = ViewUtils.nullToEmpty(source.readString());
      this.radius = ViewUtils.nullToEmpty(source.readString());
      this.trigger = ViewUtils.nullToEmpty(source.readString());
      this.notificationResponsiveness =
              ViewUtils.nullToEmpty(source
                      .readString());
      this.expiryDateTime =
              ViewUtils.nullToEmpty(source
                      .readString());
      this.dwellTime = ViewUtils.nullToEmpty(source.readString());

   }

   // Used by the package's Parcelable.Creator.
   Geofence(final Parcel source, final byte marker) {
      // The marker byte is never read. It only gives the package's creator a visible signature
      // that is separate from the private Parcel constructor.
      this(source);
   }

   /**
    * Stores its arguments unchanged, so a key missing from the source map leaves its field null.
    * writeXml passes each field through ViewUtils.nullToEmpty before emitting it.
    */
   private Geofence(final String id, final String parent, final String type, final String latitude,
           final String longitude, final String radius, final String trigger, final String notificationResponsiveness,
           final String expiryDateTime, final String dwellTime) {
      super("geofence");

      this.id = id;
      this.parent = parent;
      this.type = type;
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      this.trigger = trigger;
      this.notificationResponsiveness = notificationResponsiveness;
      this.expiryDateTime = expiryDateTime;
      this.dwellTime = dwellTime;

   }

   /** Constructs a new Geofence entity with the given xml string.
    *
    *  @param xml
    *         An xml string.
    *  @return The new Geofence entity, or null if the xml could not be parsed.
    */
   public static Geofence fromXml(final String xml) {
      Geofence geofence = null;

      // When parseXml returns null, the branch below is skipped and the method returns null.
      final XmlTag rootNode = ViewUtils.parseXml(xml);
      if (rootNode != null) {
         // Attribute names use underscores; for example, android_notification_responsiveness fills
         // notificationResponsiveness. They match the names writeXml emits, so a written element
         // parses back into the same fields.
         geofence =
                 new Geofence(rootNode.attributes.get("id"), rootNode.attributes.get("parent"), rootNode.attributes
                         .get("type"), rootNode.attributes.get("latitude"), rootNode.attributes.get("longitude"),
                         rootNode.attributes.get("radius"), rootNode.attributes.get("trigger"), rootNode.attributes
                                 .get("android_notification_responsiveness"), rootNode.attributes
                                 .get("expiry_date_time"), rootNode.attributes.get("dwell_time"));
      }

      return geofence;
   }

   /**
    * Reads the same keys as fromXml. Any Throwable raised while building the object is caught and
    * the method returns null. For example, a null map causes a NullPointerException on the first
    * get, so the result is null.
    */
   public static Geofence fromMap(final Map<String, String> geofenceProperties) {

      Geofence geofence = null;
      try {
         geofence =
                 new Geofence(geofenceProperties.get("id"), geofenceProperties.get("parent"), geofenceProperties
                         .get("type"), geofenceProperties.get("latitude"), geofenceProperties.get("longitude"),
                         geofenceProperties.get("radius"), geofenceProperties.get("trigger"), geofenceProperties
                                 .get("android_notification_responsiveness"), geofenceProperties
                                 .get("expiry_date_time"), geofenceProperties.get("dwell_time"));
      } catch (final Throwable t) {
      }
      return geofence;

   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      // Emits one empty geofence element with all ten attributes, always in the same order, even
      // when fields are null.
      serializer.startTag(null, "geofence");
      serializer.attribute(null, "id", ViewUtils.nullToEmpty(this.id));
      serializer.attribute(null, "parent", ViewUtils.nullToEmpty(this.parent));
      serializer.attribute(null, "type", ViewUtils.nullToEmpty(this.type));
      serializer.attribute(null, "latitude", ViewUtils.nullToEmpty(this.latitude));
      serializer.attribute(null, "longitude", ViewUtils.nullToEmpty(this.longitude));
      serializer.attribute(null, "radius", ViewUtils.nullToEmpty(this.radius));
      serializer.attribute(null, "trigger", ViewUtils.nullToEmpty(this.trigger));
      serializer.attribute(null, "android_notification_responsiveness", ViewUtils.nullToEmpty(this.notificationResponsiveness));
      serializer.attribute(null, "expiry_date_time", ViewUtils.nullToEmpty(this.expiryDateTime));
      serializer.attribute(null, "dwell_time", ViewUtils.nullToEmpty(this.dwellTime));
      serializer.endTag(null, "geofence");
   }

   /**
    * Returns 0 because the parcel holds only strings and no file descriptors.
    */
   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final String toString() {

      return "Geofence [id=" + this.id + ", parent=" + this.parent + ", type=" + this.type + ", latitude="
                 + this.latitude + ", longitude=" + this.longitude + ", radius=" + this.radius + ", trigger="
                 + this.trigger + ", notificationResponsiveness=" + this.notificationResponsiveness
                 + ", expiryDateTime=" + this.expiryDateTime + ", dwellTime=" + this.dwellTime + "]";
   }

   @Override
   public final void writeToParcel(final Parcel parcel, final int flags) {
      // The write order here is the read order of the Parcel constructor; keep the two lists
      // identical.
      parcel.writeString(this.id);
      parcel.writeString(this.parent);
      parcel.writeString(this.type);
      parcel.writeString(this.latitude);
      parcel.writeString(this.longitude);
      parcel.writeString(this.radius);
      parcel.writeString(this.trigger);
      parcel.writeString(this.notificationResponsiveness);
      parcel.writeString(this.expiryDateTime);
      parcel.writeString(this.dwellTime);

   }
}

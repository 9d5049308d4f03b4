/*
 * Holds a named setting with a value and a persistence string. A setting is read from an XML
 * element or a map under the keys name, value and persistance, and is written back under those
 * same three attribute names. fromXml parses the string with ViewUtils.parseXml and passes the
 * root tag's attributes to the private fromMap. Two Settings are equal when their names match,
 * whatever their values.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class Setting extends BaseEntity implements Parcelable {

   @SuppressWarnings("unused")
   private static final String TAG46 = Setting.class.getSimpleName();

   /**
    * Returns null when construction throws, for example on a null map, because the Throwable is
    * caught. The public map constructor has no such guard and throws instead.
    */
   private static Setting fromMap(final Map<String, String> propertiesMap) {
      Setting setting = null;

      try {
         setting =
                 new Setting(propertiesMap.get("name"), propertiesMap.get("value"), propertiesMap.get("persistance"));
      } catch (final Throwable t) {
      }

      return setting;
   }

   /**
    * Returns null when parseXml returns null or when fromMap returns null; otherwise it returns
    * the built Setting.
    */
   public static Setting fromXml(final String xml) {

      Setting setting = null;

      final XmlTag rootNode = ViewUtils.parseXml(xml);
      if (rootNode != null) {
         setting = fromMap(rootNode.attributes);

         if (setting != null) {
            return setting;
         }
      }

      return null;

   }

   /** The android.os.Parcelable.Creator for Setting objects. */
   public static final Parcelable.Creator<Setting> CREATOR = new SettingCreator();

   public final String name;
   public final String value;
   public final String persistence;

   private Setting(final Parcel source) {
      super("setting");

      this.name = ViewUtils.nullToEmpty(source.readString());
      this.value = ViewUtils.nullToEmpty(source.readString());
      this.persistence = ViewUtils.nullToEmpty(source.readString());
   }

   // Used by the package's Parcelable.Creator.
   Setting(final Parcel source, final byte marker) {
      this(source);
   }

   private Setting(final String name, final String value, final String persistence) {
      super("setting");

      // All three values pass through ViewUtils.nullToEmpty, here and in the Parcel constructor,
      // including the name that equals and hashCode rely on.
      this.name = ViewUtils.nullToEmpty(name);
      this.value = ViewUtils.nullToEmpty(value);
      this.persistence = ViewUtils.nullToEmpty(persistence);
   }

   public Setting(final Map<String, String> propertiesMap) {
      this(propertiesMap.get("name"), propertiesMap.get("value"), propertiesMap.get("persistance"));
   }

   /** {@inheritDoc} */
   @Override
   public final void writeXml(final XmlSerializer serializer) throws IOException {
      serializer.startTag(null, "setting");
      serializer.attribute(null, "name", this.name);
      serializer.attribute(null, "value", this.value);
      // The attribute is spelled persistance, the key fromMap and the map constructor read, so a
      // written element reads back into the persistence field.
      serializer.attribute(null, "persistance", this.persistence);
      serializer.endTag(null, "setting");
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(final Object o) {
      // Compares names only. A Setting named volume with value 1 equals one named volume with
      // value 2, so a HashSet keeps whichever was added first.
      return o instanceof Setting && this.name.equals(((Setting) o).name);
   }

   @Override
   public int hashCode() {
      // Hashes the name alone, which keeps it consistent with equals.
      return this.name.hashCode();
   }

   @Override
   public String toString() {
      // For name volume and value 2 this gives volume:2; persistence is left out.
      return this.name + ":" + this.value;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      // Write order name, value, persistence matches the Parcel constructor's read order.
      dest.writeString(this.name);
      dest.writeString(this.value);
      dest.writeString(this.persistence);
   }

}

/*
 * Models a beaconrange entity as eleven public string fields, filled either from an XML string or
 * from the properties of any BaseEntity, and written back as a beaconrange XML tag. The factories
 * and writeXml share one set of attribute names, where the expiry and notification fields use
 * expiry_date_time, android_notification_title and android_notification_text. The constructor is
 * private and stores its arguments unchanged, so null or empty values pass straight into the
 * fields.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class BeaconRange extends BaseEntity implements Parcelable {
    private static final String TAG = BeaconRange.class.getSimpleName();

    public String id;
    public String uuid;
    public String major;
    public String minor;
    public String radius;
    public String trigger;
    public String type;
    public String parent;
    public String expiryDateTime;
    public String notificationTitle;
    public String notificationText;

    private BeaconRange(final String id, final String uuid, final String major, final String minor,
            final String radius, final String trigger, final String type, final String parent,
            final String expiryDateTime, final String notificationTitle,
            final String notificationText) {
        // The entity type is the same for both factories.
        super("beaconrange");
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.radius = radius;
        this.trigger = trigger;
        this.type = type;
        this.parent = parent;
        this.expiryDateTime = expiryDateTime;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
    }

    public static BeaconRange fromXml(final String xml) {
        final XmlTag parsed = ViewUtils.parseXml(xml);
        if (parsed != null) {
            final Map<String, String> root = parsed.attributes;
            // Uses Map.get directly, so any attribute missing from the tag leaves its field null.
            return new BeaconRange(root.get("id"), root.get("uuid"), root.get("major"),
                    root.get("minor"), root.get("radius"), root.get("trigger"), root.get("type"),
                    root.get("parent"), root.get("expiry_date_time"),
                    root.get("android_notification_title"), root.get("android_notification_text"));
        }
        // Reached when ViewUtils.parseXml returns null.
        return null;
    }

    public static BeaconRange fromEntity(final BaseEntity entity) {
        // Every lookup passes an empty-string default, so a missing property becomes "" provided
        // getProperty returns that default; for a source holding only uuid=abc, uuid is "abc" and
        // the other ten fields are empty.
        final String id = entity.getProperty("id", "");
        final String uuid = entity.getProperty("uuid", "");
        final String major = entity.getProperty("major", "");
        final String minor = entity.getProperty("minor", "");
        final String radius = entity.getProperty("radius", "");
        final String trigger = entity.getProperty("trigger", "");
        final String type = entity.getProperty("type", "");
        final String parent = entity.getProperty("parent", "");
        final String expiryDateTime = entity.getProperty("expiry_date_time", "");
        final String androidTitle = entity.getProperty("android_notification_title", "");
        final String androidText = entity.getProperty("android_notification_text", "");
        // The argument order must follow the constructor's parameter list, since all eleven are
        // strings and a swap would compile silently.
        return new BeaconRange(id, uuid, major, minor, radius, trigger, type, parent,
                expiryDateTime, androidTitle, androidText);
    }

    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // The tag name must match the endTag call at the end of this method.
        serializer.startTag(null, "beaconrange");
        // Fields go out in declaration order through attributeIfSet, each under its XML attribute
        // name.
        attributeIfSet(serializer, "id", this.id);
        attributeIfSet(serializer, "uuid", this.uuid);
        attributeIfSet(serializer, "major", this.major);
        attributeIfSet(serializer, "minor", this.minor);
        attributeIfSet(serializer, "radius", this.radius);
        attributeIfSet(serializer, "trigger", this.trigger);
        attributeIfSet(serializer, "type", this.type);
        attributeIfSet(serializer, "parent", this.parent);
        attributeIfSet(serializer, "expiry_date_time", this.expiryDateTime);
        attributeIfSet(serializer, "android_notification_title", this.notificationTitle);
        attributeIfSet(serializer, "android_notification_text", this.notificationText);
        serializer.endTag(null, "beaconrange");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
    }
}

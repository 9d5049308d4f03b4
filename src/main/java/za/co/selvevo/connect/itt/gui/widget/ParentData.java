/*
 * Describes a parent entry of a template: its type, parent, icon id and the names of its title,
 * top, top label, bottom and bottom label fields. It is built from an XmlTag's attributes or
 * restored from a Parcel. It extends TemplateElement, whose data is read and written before these
 * fields. Every string field except parent, when read from XML, is changed from null to empty.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class ParentData extends TemplateElement implements Parcelable {
    public static final Creator<ParentData> CREATOR = new ParentDataCreator();
    private static final String TAG = ParentData.class.getSimpleName();
    public final String bottomField;
    public final String bottomLabelField;
    public final String iconId;
    public final String parent;
    public final String titleField;
    public final String topField;
    public final String topLabelField;
    public final String type;

    // parcel constructor
    private ParentData (Parcel parcel) {
        // The superclass reads its part of the parcel first, matching writeToParcel, which calls
        // super before writing these eight strings.
        super (parcel);

        type = ViewUtils.nullToEmpty (parcel.readString());
        parent = ViewUtils.nullToEmpty (parcel.readString());
        iconId = ViewUtils.nullToEmpty (parcel.readString());
        titleField = ViewUtils.nullToEmpty (parcel.readString());
        topLabelField = ViewUtils.nullToEmpty (parcel.readString());
        topField = ViewUtils.nullToEmpty (parcel.readString());
        bottomLabelField = ViewUtils.nullToEmpty (parcel.readString());
        bottomField = ViewUtils.nullToEmpty (parcel.readString());
    }

    // used by the Parcelable creator
    ParentData (Parcel parcel, byte unused) {
        this (parcel);
    }

    /**
     * Attribute keys are lowercase, such as "titlefield" and "bottomlabelfield"; missing keys
     * become empty strings.
     */
    public ParentData (XmlTag parentDataTag) {
        super (parentDataTag);

        Map<String, String> attributes = parentDataTag.attributes;

        type = ViewUtils.nullToEmpty (attributes.get ("type"));
        iconId = ViewUtils.nullToEmpty (attributes.get ("iconid"));
        titleField = ViewUtils.nullToEmpty (attributes.get ("titlefield"));
        topLabelField = ViewUtils.nullToEmpty (attributes.get ("toplabelfield"));
        topField = ViewUtils.nullToEmpty (attributes.get ("topfield"));
        bottomLabelField = ViewUtils.nullToEmpty (attributes.get ("bottomlabelfield"));
        bottomField = ViewUtils.nullToEmpty (attributes.get ("bottomfield"));
        // parent comes through the inherited getAttribute rather than the map and skips
        // nullToEmpty, so its value for a missing attribute depends on that method.
        parent = getAttribute ("parent");
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        super.writeToParcel (dest, flags);

        // This order must stay identical to the parcel constructor's reads, or each value lands in
        // the wrong field.
        dest.writeString (type);
        dest.writeString (parent);
        dest.writeString (iconId);
        dest.writeString (titleField);
        dest.writeString (topLabelField);
        dest.writeString (topField);
        dest.writeString (bottomLabelField);
        dest.writeString (bottomField);
    }
}

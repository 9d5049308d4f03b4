package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Where a list takes its rows from: a <data> element of a template, or the same attributes on a
 * drop-down form control. key names the data group in the cache, the type of the data rows (also
 * read as cacheKey, dataKey and parentKey), parent the parent uiid the rows belong to (parentId),
 * source the parent registered for refreshes (parentKind), and moreKey the request that fetches
 * more rows (sessionKey). Only the tag is parcelled; the fields
 * are read again from it. Every string field is non-null and empty when absent.
 */
public class DataReference extends Template.TemplateElement implements Parcelable {
    public static final Parcelable.Creator<DataReference> CREATOR = new DataReferenceCreator();
    public final String key;
    public final String label;
    public final String moreText;
    public final String moreKey;
    public final String type;
    public final String parent;
    public final String source;
    public final String lookupKey;
    public final String filterKey;
    public final String filterValue;
    public final String cacheKey;
    public final String dataKey;
    public final String parentKey;
    public final String sessionKey;
    public final String parentId;
    public final String parentKind;

    public DataReference (XmlTag tag) {
        this (tag, false);
    }

    /**
     * On a form control (DropDownControl, SelectionReelControl) the type attribute is the
     * control's own type, so the group type is the key.
     */
    public DataReference (XmlTag tag, boolean onFormControl) {
        super (tag);
        key = ViewUtils.nullToEmpty (getAttribute ("key"));
        label = ViewUtils.nullToEmpty (getAttribute ("label"));
        moreText = ViewUtils.nullToEmpty (getAttribute ("moretext"));
        moreKey = ViewUtils.nullToEmpty (getAttribute ("morekey"));
        parent = ViewUtils.nullToEmpty (getAttribute ("parent"));
        // Without their own attribute, the group type is the key and the source is the parent.
        type = onFormControl || ViewUtils.isBlankOrNull (getAttribute ("type")) ? key : getAttribute ("type");
        source = ViewUtils.isBlankOrNull (getAttribute ("source")) ? parent : getAttribute ("source");
        lookupKey = ViewUtils.nullToEmpty (getAttribute ("lookupkey"));
        filterKey = ViewUtils.nullToEmpty (getAttribute ("filterkey"));
        filterValue = ViewUtils.nullToEmpty (getAttribute ("filtervalue"));
        cacheKey = key;
        dataKey = key;
        parentKey = key;
        sessionKey = moreKey;
        parentId = parent;
        parentKind = source;
    }

    // used by the Parcelable creator
    DataReference (Parcel in, byte unused) {
        this ((XmlTag) in.readParcelable (DataReference.class.getClassLoader ()));
    }
}

/*
 * Holds a button description that can travel through a Parcel; every string field is changed from
 * null to empty as it is stored. It is built from five strings or from a map with the keys type,
 * uiid, parent, text and iconid. The valid flag is computed only when unparcelling; the direct
 * constructor always sets it to true.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class PageButton implements Parcelable {
    public static final Parcelable.Creator<PageButton> CREATOR = new PageButtonCreator();
    private static final String TAG = PageButton.class.getSimpleName();
    public final String iconId;
    public final String parent;
    public final String text;
    public final String type;
    public final String uiid;
    public final boolean valid;

    // parcel constructor
    private PageButton (Parcel in) {
        this.type = ViewUtils.nullToEmpty(in.readString());
        this.uiid = ViewUtils.nullToEmpty(in.readString());
        this.parent = ViewUtils.nullToEmpty(in.readString());
        this.text = ViewUtils.nullToEmpty(in.readString());
        this.iconId = ViewUtils.nullToEmpty(in.readString());

        // Valid means the type is REFRESH or BACK or the uiid is non-blank, and also the text or
        // the iconId is non-blank. For example, type "LINK" with a blank uiid and text "Go" gives
        // false, while type "BACK" with only an iconId gives true.
        this.valid = ("REFRESH".equals(this.type) || "BACK".equals(this.type) || !ViewUtils.isBlankOrNull(this.uiid))
                && (!ViewUtils.isBlankOrNull(this.text) || !ViewUtils.isBlankOrNull(this.iconId));
    }

    // used by the Parcelable creator
    PageButton (Parcel in, byte unused) {
        this (in);
    }

    public PageButton (String type, String uiid, String parent, String text, String iconId) {
        this.type = ViewUtils.nullToEmpty (type);
        this.uiid = ViewUtils.nullToEmpty (uiid);
        this.parent = ViewUtils.nullToEmpty (parent);
        this.text = ViewUtils.nullToEmpty (text);
        this.iconId = ViewUtils.nullToEmpty (iconId);
        this.valid = true;
    }

    /**
     * Returns null if reading the map throws, for example when the map itself is null; missing
     * keys become empty strings through the constructor.
     */
    public static PageButton fromMap (Map<String, String> dataRefMapCopy) {
        PageButton pageButton = null;

        try {
            String type = dataRefMapCopy.get ("type");
            String uiid = dataRefMapCopy.get ("uiid");
            String parent = dataRefMapCopy.get ("parent");
            String text = dataRefMapCopy.get ("text");
            String iconId = dataRefMapCopy.get ("iconid");

            pageButton = new PageButton (type, uiid, parent, text, iconId);
        } catch (Throwable t) {}

        return pageButton;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // The write order type, uiid, parent, text, iconId must match the read order in the parcel
        // constructor; valid is not written and is recomputed on read.
        dest.writeString (type);
        dest.writeString (uiid);
        dest.writeString (parent);
        dest.writeString (text);
        dest.writeString (iconId);
    }
}

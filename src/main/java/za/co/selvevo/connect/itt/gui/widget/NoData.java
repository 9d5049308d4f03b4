package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * The <nodata> element of a list template: the message and icon shown when the list is empty.
 * image and icon are the same icon id as iconId, under the names older screens read.
 */
public class NoData implements Parcelable {
    public static final Parcelable.Creator<NoData> CREATOR = new NoDataCreator();
    public final String message;
    public final String iconId;
    public final String image;
    public final String icon;

    // parcel constructor, read in the order writeToParcel writes
    NoData (Parcel in) {
        this (in.readString(), in.readString());
    }

    private NoData (String message, String iconId) {
        this.message = ViewUtils.nullToEmpty (message);
        this.iconId = ViewUtils.nullToEmpty (iconId);
        this.image = this.iconId;
        this.icon = this.iconId;
    }

    /** A null map gives null. */
    public static NoData fromMap (Map<String, String> map) {
        return map == null ? null : new NoData (map.get ("message"), map.get ("iconid"));
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString (message);
        dest.writeString (iconId);
    }
}

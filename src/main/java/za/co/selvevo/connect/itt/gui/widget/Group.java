package za.co.selvevo.connect.itt.gui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A <grouping> (or <defaultgroup>) of a list template: the rows whose matchField equals matchValue,
 * sorted by sortField, under a title/subtitle header; news screens group by category with left
 * and right header texts, sorted by sortKey. Every string field is non-null and empty when absent.
 */
public class Group implements Parcelable {
    public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();
    public final String title;
    public final String subtitle;
    public final String matchField;
    public final String matchValue;
    public final String sortField;
    public final String sortKey;
    public final String leftText;
    public final String rightText;
    public final String category;

    // parcel constructor, read in the order writeToParcel writes
    Group (Parcel in) {
        this (in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    private Group (String title, String subtitle, String matchField, String matchValue, String sortField,
                   String sortKey, String leftText, String rightText, String category) {
        this.title = ViewUtils.nullToEmpty (title);
        this.subtitle = ViewUtils.nullToEmpty (subtitle);
        this.matchField = ViewUtils.nullToEmpty (matchField);
        this.matchValue = ViewUtils.nullToEmpty (matchValue);
        this.sortField = ViewUtils.nullToEmpty (sortField);
        this.sortKey = ViewUtils.nullToEmpty (sortKey);
        this.leftText = ViewUtils.nullToEmpty (leftText);
        this.rightText = ViewUtils.nullToEmpty (rightText);
        this.category = ViewUtils.nullToEmpty (category);
    }

    /**
     * Map keys are the lowercase field names. A null map gives null, which Template skips.
     */
    public static Group fromMap (Map<String, String> map) {
        if (map == null) {
            return null;
        }
        return new Group (map.get ("title"), map.get ("subtitle"), map.get ("matchfield"), map.get ("matchvalue"),
                map.get ("sortfield"), map.get ("sortkey"), map.get ("lefttext"), map.get ("righttext"), map.get ("category"));
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString (title);
        dest.writeString (subtitle);
        dest.writeString (matchField);
        dest.writeString (matchValue);
        dest.writeString (sortField);
        dest.writeString (sortKey);
        dest.writeString (leftText);
        dest.writeString (rightText);
        dest.writeString (category);
    }
}

/*
 * Mutable tree node holding an element name, its attribute map and its ordered child tags;
 * ResponseParser builds these, and Parcelable lets them be passed between Android components.
 * Attribute lookups fall back to an empty string or a caller default, and getChildren filters
 * direct children by name. writeToParcel writes the name, the attributes and the children in that
 * order, and the private Parcel constructor reads them back in the same order.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XmlTag implements Parcelable {
	public String name;
	public List<XmlTag> children = new ArrayList<XmlTag>();
	public Map<String, String> attributes;

	public XmlTag(String name, Map<String, String> attrs) {
		attributes = attrs;
		this.name = name;
	}

	public final String getAttribute(String name) {
		String value = attributes.get(name);
		return (value != null) ? value : "";
	}

	public final String getAttributeOr(String name, String defaultValue) {
		String value = attributes.get(name);
		return (value != null) ? value : defaultValue;
	}

	public final void addChild(XmlTag child) {
		children.add(child);
	}

	/**
	 * Returns a new list of direct children only, in document order. A name with no matches gives
	 * an empty list.
	 */
	public final List<XmlTag> getChildren(String name) {
		List<XmlTag> c = new ArrayList<XmlTag>();
		for (XmlTag child : children)
			if (child.name.equals(name))
				c.add(child);
		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeMap(attributes);
		dest.writeParcelableArray(
				children.toArray(new Parcelable[children.size()]), 0);
	}

	public static final Parcelable.Creator<XmlTag> CREATOR = new XmlTagCreator();

	private XmlTag(Parcel in) {
		this.name = in.readString();
		this.attributes = in.readHashMap(getClass().getClassLoader());
		Parcelable[] parcels = in.readParcelableArray(getClass()
				.getClassLoader());
		for (Parcelable parcelable : parcels)
			children.add(((XmlTag) parcelable));
	}

	/**
	 * Package-visible path to the private Parcel constructor. The byte parameter only tells the
	 * two signatures apart.
	 */
	XmlTag(Parcel in, byte dummy) {
		this(in);
	}

}

package za.co.selvevo.connect.itt.net.packets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates XmlTag instances from a Parcel.
 *
 */
final class XmlTagCreator implements Parcelable.Creator {

	/**
	 * Creates an XmlTag from the Parcel.
	 *
	 * @param in the Parcel that contains the XML tag data.
	 * @return an XmlTag.
	 */
	@Override
	public final Object createFromParcel(Parcel in) {
		// All field reading is delegated to XmlTag's Parcel constructor.
		return new XmlTag(in, (byte) 0);
	}

	/**
	 * Creates a new array of size (int) size.
	 *
	 * @param size The number of elements in the new array.
	 * @return An array of XmlTags of length size.
	 */
	@Override
	public final Object [] newArray(int size) {
		// The runtime type is XmlTag[], so callers may cast the result to XmlTag[].
		return new XmlTag[size];
	}
}

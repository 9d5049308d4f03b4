/*
 * Carries a JSON string, a request signature and a have-key flag, serialising them to a Parcel and
 * as a watchdata XML element. The Parcel form writes the flag as the string "true" or "false", and
 * the Parcel constructor reads the three values back in the same order. writeXml emits all three
 * as attributes on an otherwise empty element.
 */
package za.co.selvevo.connect.itt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.util.ViewUtils;

public class WatchData extends BaseEntity implements Parcelable {
	private static final String TAG = WatchData.class.getSimpleName();
	public static final Parcelable.Creator<WatchData> CREATOR = new WatchDataCreator();

	private String json = "";
	private String requestSignature = "";
	private boolean haveKey = false;


	public WatchData() {
		super("watchdata");
	}


	public WatchData(String json, String requestSignature, boolean haveKey) {
		super("watchdata");
		this.json = json;
		this.requestSignature = requestSignature;
		this.haveKey = haveKey;
	}

	//region Parcelable
	private WatchData(Parcel in) {
		// Boolean.parseBoolean yields true only for "true", ignoring case, so any other string
		// read here gives false.
		super("watchdata");
		json = ViewUtils.nullToEmpty(in.readString());
		requestSignature = ViewUtils.nullToEmpty(in.readString());
		haveKey = Boolean.parseBoolean(ViewUtils.nullToEmpty(in.readString()));
	}

	WatchData(Parcel in, byte unused) {
		this(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.json);
		dest.writeString(this.requestSignature);
		dest.writeString(String.valueOf(this.haveKey));
	}
	//endregion

	//region XmlWritable
	public final void writeXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "watchdata");

		serializer.attribute(null, "json", this.json);
		serializer.attribute(null, "requestsignature", this.requestSignature);
		serializer.attribute(null, "havekey", String.valueOf(this.haveKey));

		serializer.endTag(null, "watchdata");
	}
	//endregion
}

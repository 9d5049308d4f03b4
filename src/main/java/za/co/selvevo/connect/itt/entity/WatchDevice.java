/*
 * Describes a watch device: platform, device, os, resolution, four location strings and a location
 * flag. It writes them as a watchdevice XML element or to a Parcel. Fields start with fixed
 * defaults, can be replaced from a DeviceInfo2 through updateFrom, and are public, so other code
 * may set them directly. The Context constructor hands this instance and a Wearable API client to
 * a ConnectedNodesTask. The Parcel constructor reads the nine values in the order writeToParcel
 * writes them, with the flag carried as a string.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.device2.DeviceInfo2;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class WatchDevice extends BaseEntity implements Parcelable {
	private static final String TAG = WatchDevice.class.getSimpleName();
	public static final Parcelable.Creator<WatchDevice> CREATOR = new WatchDeviceCreator();

	public String platform = "Unknown";
	public String device = "ANDROID_WEAR";
	public String os = "Android";
	public String resolution = "hdpi";
	public String latitude = "";
	public String longitude = "";
	public String altitude = "";
	public String accuracy = "";
	public boolean locationEnabled = false;


	public WatchDevice() {
		super("watchdevice");
	}

	/**
	 * Builds a GoogleApiClient with the Wearable API and passes it, together with this object, to
	 * a ConnectedNodesTask. Its execute is called before the constructor returns.
	 */
	public WatchDevice(Context context) {
		super("watchdevice");

		GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
		ConnectedNodesTask connectedNodesTask = new ConnectedNodesTask(this, client);
		connectedNodesTask.execute();
	}

	/**
	 * Copies device, os, platform and resolution as given, so a null platform later makes writeXml
	 * write nothing. The four location strings become "" when null, so they always hold a string.
	 */
	public final void updateFrom(DeviceInfo2 watchDeviceInfo) {
		this.device = watchDeviceInfo.device;
		this.os = watchDeviceInfo.os;
		this.platform = watchDeviceInfo.platform;
		this.resolution = watchDeviceInfo.resolution;
		
		this.latitude = (watchDeviceInfo.latitude != null) ? watchDeviceInfo.latitude : "";
		this.longitude = (watchDeviceInfo.longitude != null) ? watchDeviceInfo.longitude : "";
		this.altitude = (watchDeviceInfo.altitude != null) ? watchDeviceInfo.altitude : "";
		this.accuracy = (watchDeviceInfo.accuracy != null) ? watchDeviceInfo.accuracy : "";
		this.locationEnabled = watchDeviceInfo.locationEnabled;
	}

	//region Parcelable
	private WatchDevice(Parcel in) {
		// Booleans travel as strings; Boolean.parseBoolean turns anything other than "true" (in
		// any case) into false.
		super("watchdevice");
		platform = ViewUtils.nullToEmpty(in.readString());
		device = ViewUtils.nullToEmpty(in.readString());
		os = ViewUtils.nullToEmpty(in.readString());
		resolution = ViewUtils.nullToEmpty(in.readString());
		latitude = ViewUtils.nullToEmpty(in.readString());
		longitude = ViewUtils.nullToEmpty(in.readString());
		altitude = ViewUtils.nullToEmpty(in.readString());
		accuracy = ViewUtils.nullToEmpty(in.readString());
		locationEnabled = Boolean.parseBoolean(ViewUtils.nullToEmpty(in.readString()));
	}

	WatchDevice(Parcel in, byte unused) {
		this(in);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.platform);
		dest.writeString(this.device);
		dest.writeString(this.os);
		dest.writeString(this.resolution);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
		dest.writeString(this.altitude);
		dest.writeString(this.accuracy);
		dest.writeString(String.valueOf(this.locationEnabled));
	}
	//endregion

	//region XmlWritable
	public final void writeXml(XmlSerializer serializer) throws IOException {
		// A null platform writes nothing, while a null device, os or resolution is
		// written as an empty value.
		if (this.platform != null) {
			serializer.startTag(null, "watchdevice");

			serializer.attribute(null, "platform", this.platform);
			serializer.attribute(null, "device", ViewUtils.nullToEmpty(this.device));
			serializer.attribute(null, "os", ViewUtils.nullToEmpty(this.os));
			serializer.attribute(null, "resolution", ViewUtils.nullToEmpty(this.resolution));
			serializer.attribute(null, "latitude", this.latitude);
			serializer.attribute(null, "longitude", this.longitude);
			serializer.attribute(null, "altitude", this.altitude);
			serializer.attribute(null, "accuracy", this.accuracy);
			// Unlike the other attributes, this name is camel-case; the flag is written as "true"
			// or "false".
			serializer.attribute(null, "locationEnabled", String.valueOf(this.locationEnabled));

			serializer.endTag(null, "watchdevice");
		}
	}
	//endregion
}

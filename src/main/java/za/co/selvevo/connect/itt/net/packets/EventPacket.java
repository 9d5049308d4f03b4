/*
 * Builds an outgoing event packet whose XML is serialized once, in the constructor, and then
 * returned as bytes by the Packet methods. The full constructor writes one event element with
 * type, optional key and value attributes, followed by whatever the version, device and location
 * writers add. Packets from the map-based factory keep only type and value, so they carry no XML
 * and report a length of zero.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import fnb.location.LocationProvider;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.VersionInfo;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class EventPacket implements Packet {
	private static final String TAG = EventPacket.class.getSimpleName();

	public final String type;
	private final String value;
	private final String xml;

	/**
	 * Used only by fromMap. It leaves xml null, so getBytes2 returns an empty array and toString
	 * returns an empty string.
	 */
	private EventPacket(String type, String value) {
		this.type = ViewUtils.nullToEmpty(type);
		this.value = ViewUtils.nullToEmpty(value);
		this.xml = null;
	}

	public EventPacket(String type, String key, String value,
			VersionInfo versionInfo, Device device, LocationProvider l)
			throws IOException {
		this.type = ViewUtils.nullToEmpty(type);
		this.value = ViewUtils.nullToEmpty(value);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outputStream, "UTF-8");
		serializer.startTag(null, "event");
		serializer.attribute(null, "type", ViewUtils.nullToEmpty(type));
		// The key attribute is written only when key is non-null, while the type and value
		// attributes are always written.
		if (key != null)
			serializer.attribute(null, "key", ViewUtils.nullToEmpty(key));
		serializer.attribute(null, "value", ViewUtils.nullToEmpty(value));
		versionInfo.writeXml(serializer);
		device.writeXml(serializer);
		l.writeXml(serializer);
		serializer.endTag(null, "event");
		serializer.endDocument();

		xml = new String(outputStream.toByteArray());
	}

	/**
	 * Returns null if construction throws, for example when m itself is null.
	 */
	public static EventPacket fromMap(final Map<String, String> m) {
		EventPacket packet = null;
		try {
			packet = new EventPacket(m.get("type"), m.get("value"));
		} catch (Throwable ex) {
		}
		return packet;
	}

	@Override
	public final byte[] getBytes2() {
		return (xml == null) ? new byte[0] : xml.getBytes();
	}

	@Override
	public final int getLength() {
		return getBytes2().length;
	}

	@Override
	public String toString() {
		return (xml == null) ? "" : xml;
	}
}

/*
 * Builds a pong reply once, in the constructor: a pong element holding the profile, identity and
 * location as each writes itself, serialized into a byte buffer and kept as a String; getBytes2,
 * getLength and toString all read that string.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.location.LocationProvider;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.VersionInfo;

/**
 * A packet class which encapsulates pong information.<br/>
 * A pong is the response for a ping.
 */
public class PongPacket implements Packet{

	private static final String tag = PongPacket.class.getSimpleName();

	public PongPacket(VersionInfo profile, Device identity, LocationProvider location) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(baos, "UTF-8");

		xml.startTag(null, "pong");
		profile.writeXml(xml);
		identity.writeXml(xml);
		location.writeXml(xml);
		xml.endTag(null, "pong");
		// endDocument flushes the serializer, so the buffer holds the whole document before it is
		// turned into a string.
		xml.endDocument();

		this.xml = new String(baos.toByteArray());
	}

	private final String xml;

	@Override
	public final byte[] getBytes2(){
		return xml == null ? new byte[0] : xml.getBytes();
	}

	@Override
	public final int getLength(){
		return getBytes2().length;
	}

	@Override
	public String toString(){
		return xml == null ? "" : xml;
	}

}

/*
 * Builds a request document once, in a constructor: a request element whose type, id and
 * watchrequest attributes are followed by entity children, each writing itself into one
 * XmlSerializer. One constructor also takes a token, key and parent; the other leaves them null.
 * The inputs stay in fields so the packet can be rebuilt, and a signature set afterwards by code
 * in the same package is appended to the XML in getBytes2.
 */
package za.co.selvevo.connect.itt.net.packets;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.ssl.SslFingerprints;
import fnb.location.LocationProvider;
import za.co.selvevo.connect.itt.entity.Beacon;
import za.co.selvevo.connect.itt.entity.Bluetooth;
import za.co.selvevo.connect.itt.entity.ContextElement;
import za.co.selvevo.connect.itt.entity.Device;
import za.co.selvevo.connect.itt.entity.Fingerprint;
import za.co.selvevo.connect.itt.entity.GeofenceInfo;
import za.co.selvevo.connect.itt.entity.HceInfo;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.NfcInfo;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.entity.SignalStrength;
import za.co.selvevo.connect.itt.entity.VersionInfo;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.entity.XmlWritable;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * A packet class which encapsulates request information.<br/>
 */
public class RequestPacket implements Packet {

	private static final String tag = RequestPacket.class.getSimpleName();

	// time based request id
	public final String timestamp = Long.toString(System.currentTimeMillis());

	/**
	 * Builds the XML once, at construction. The request fields are kept so that
	 * PacketFactory.refreshRequest can rebuild the packet later. Child order is fixed: profile,
	 * identity, watch parts, location, device snapshots, ssl, key, parent, then extras. Every
	 * entity argument except device, watchData, key, parent and the extras elements must be
	 * non-null.
	 */
	RequestPacket(boolean signed, String type, boolean watchrequest, String token, VersionInfo profile, Device identity, LocationProvider location, Fingerprint fingerprint, ContextElement context, WatchDevice device, SignalStrength signal, Bluetooth profiles, GeofenceInfo fences, Beacon beacon, NfcInfo nfc, HceInfo hce, WatchData watchData, Key key, Parent parent, XmlWritable... extras) throws IOException{
		this.watchRequest = watchrequest;
		this.watchData = watchData;
		requestType = type;
		this.key = key;
		this.parent = parent;
		this.token = token;
		this.extras = extras;
		this.signed = signed;
		// The serializer writes UTF-8 into this buffer; the bytes become the xml string only after
		// endDocument.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(baos, "UTF-8");

		xml.startTag(null, "request");
		// A null type is written as an empty attribute, while requestType keeps the null.
		xml.attribute(null, "type", ViewUtils.nullToEmpty(type));
		// The id is the timestamp field, which is set before the constructor body runs, so two
		// packets built in the same millisecond get the same id.
		xml.attribute(null, "id", this.timestamp);
		xml.attribute(null, "watchrequest", Boolean.toString(watchrequest));
		profile.writeXml(xml);
		identity.writeXml(xml);

		if(watchrequest){
			//only required for watch
			if(device != null){
				device.writeXml(xml);
				// Runs before location.writeXml below, so anything it changes in the provider is
				// in the written location; without a watch device this call is skipped.
				location.updateFromDevice(device);
			}
			if(watchData != null)
				watchData.writeXml(xml);
		}

		location.writeXml(xml);
		fingerprint.writeXml(xml);
		context.writeXml(xml);
		signal.writeXml(xml);
		profiles.writeXml(xml);
		beacon.writeXml(xml);
		fences.writeXml(xml);
		nfc.writeXml(xml);
		hce.writeXml(xml);

		// add ssl fingerprints
		xml.startTag(null, "ssl");
		xml.attribute(null, "fingerprints", SslFingerprints.fingerprints);
		xml.endTag(null, "ssl");

		if(key != null){
			key.writeXml(xml);
		}
		if(parent != null){
			parent.writeXml(xml);
		}
		// Null extras are skipped, but a null extras array itself throws NullPointerException in
		// this loop, which PacketFactory turns into a null packet.
		for(XmlWritable xw : extras){
			if(xw != null)
				xw.writeXml(xml);
		}
		xml.endTag(null, "request");
		xml.endDocument();

		this.xml = new String(baos.toByteArray());
	}

	/**
	 * Writes the same document as the other constructor would with a null token, key and parent.
	 */
	RequestPacket(boolean signed, String type, boolean watchrequest, VersionInfo profile, Device identity, LocationProvider location, Fingerprint fingerprint, ContextElement context, WatchDevice device, SignalStrength signal, Bluetooth profiles, GeofenceInfo fences, Beacon beacon, NfcInfo nfc, HceInfo hce, WatchData watchData, XmlWritable... extras) throws IOException{
		this.watchRequest = watchrequest;
		this.watchData = watchData;
		requestType = type;
		key = null;
		parent = null;
		token = null;
		this.extras = extras;
		this.signed = signed;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(baos, "UTF-8");

		xml.startTag(null, "request");
		xml.attribute(null, "type", ViewUtils.nullToEmpty(type));
		xml.attribute(null, "id", timestamp);
		xml.attribute(null, "watchrequest", Boolean.toString(watchrequest));
		profile.writeXml(xml);
		identity.writeXml(xml);

		if(watchrequest){
			//only required for watch
			if(device != null){
				device.writeXml(xml);
				location.updateFromDevice(device);
			}
			if(watchData != null)
				watchData.writeXml(xml);
		}

		location.writeXml(xml);
		fingerprint.writeXml(xml);
		context.writeXml(xml);
		signal.writeXml(xml);
		profiles.writeXml(xml);
		beacon.writeXml(xml);
		fences.writeXml(xml);
		nfc.writeXml(xml);
		hce.writeXml(xml);

		// add ssl fingerprints
		xml.startTag(null, "ssl");
		xml.attribute(null, "fingerprints", SslFingerprints.fingerprints);
		xml.endTag(null, "ssl");

		if(key != null){
			key.writeXml(xml);
		}
		if(parent != null){
			parent.writeXml(xml);
		}
		for(XmlWritable xw : extras){
			if(xw != null)
				xw.writeXml(xml);
		}
		xml.endTag(null, "request");
		xml.endDocument();

		this.xml = new String(baos.toByteArray());
	}

	public final String token;
	/**
	 * Package-visible so that PacketFactory can sign exactly these bytes.
	 */
	final String xml;
	public final Key key;
	public final Parent parent;
	/**
	 * Not final; refreshRequest reads it to carry the same children into a rebuilt packet.
	 */
	public XmlWritable[] extras;
	public final String requestType;
	public final boolean watchRequest;
	public final WatchData watchData;
	public final boolean signed;
	/**
	 * Base64 text of the signature over xml, or null when the packet is unsigned or signing
	 * failed.
	 */
	String signature;

	@Override
	public final byte[] getBytes2() {
		// The signature is appended straight after the closing request tag with no separator; for
		// example xml ending in </request> and signature abc give bytes ending </request>abc.
		return (signature == null) ? xml.getBytes() : (xml + signature).getBytes();
	}

	@Override
	public final int getLength() {
		return getBytes2().length;
	}

	@Override
	public String toString() {
		// Returns only the XML, never the signature.
		return new String(xml);
	}


}

/*
 * Describes beacon state as one "beacon" XML element. Its enabled attribute is always written as
 * true, because the constructor fixes the flag and nothing changes it.
 */
package za.co.selvevo.connect.itt.entity;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class Beacon extends BaseEntity {
	private final boolean enabled;
	
	public Beacon() {
		super("beacon");
		
		enabled = true;
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "beacon");
			serializer.attribute(null, "enabled", String.valueOf(enabled));
		serializer.endTag(null, "beacon");
	}

}

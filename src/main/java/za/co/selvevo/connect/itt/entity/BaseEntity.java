package za.co.selvevo.connect.itt.entity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

/**
 * Base for entities serialised as XML under entityType.
 */
public abstract class BaseEntity implements XmlWritable {
	private static final String TAG = BaseEntity.class.getSimpleName();

	protected final Map<String, String> attributes = new HashMap<String, String>();
	public final String entityType;

	public BaseEntity(String entityType) {
		this.entityType = entityType;
	}

	/**
	 * A key that is present returns its stored value, even null; defaultValue is used only when
	 * the key is absent.
	 */
	public String getProperty(String key, String defaultValue) {
		if (attributes.containsKey(key)) {
			defaultValue = attributes.get(key);
		}
		return defaultValue;
	}

	/**
	 * Does nothing by default; subclasses override it to consume child tags.
	 */
	public void parseTag(XmlTag tag) {
	}

	public abstract void writeXml(XmlSerializer serializer) throws IOException;

	/**
	 * Writes the attribute only when it has a value, so an absent attribute stays absent.
	 */
	protected static void attributeIfSet(final XmlSerializer serializer, final String name,
			final String value) throws IOException {
		if (value != null) {
			serializer.attribute(null, name, value);
		}
	}
}

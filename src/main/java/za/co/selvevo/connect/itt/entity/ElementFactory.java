/*
 * Maps a tag name to the entity that represents it. "setting" builds a Setting; eight other
 * recognised names build a GenericElement carrying the tag name and attributes; any other name
 * yields null.
 */
package za.co.selvevo.connect.itt.entity;

import java.util.Map;

import za.co.selvevo.connect.itt.cache.elements.GenericElement;

public abstract class ElementFactory {
	private static final String TAG = ElementFactory.class.getSimpleName();
	
	/**
	 * Matching is exact and case-sensitive. A null or unknown tag returns null, so callers must
	 * handle that result.
	 */
	public static BaseEntity create(String tag, Map<String, String> attributes) {
		BaseEntity entity = null;
		
		if("tab".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("setting".equals(tag)) {
			entity = new Setting(attributes);
		} else if("parameter".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("playsound".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("vibrate".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("deletekey".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("deletetabs".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("deletesettings".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		} else if("deleteuicache".equals(tag)) {
			entity = new GenericElement(tag, attributes);
		}
		
		return entity;
	}
}

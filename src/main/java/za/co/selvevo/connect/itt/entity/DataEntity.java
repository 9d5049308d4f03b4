/*
 * Holds one parsed data record: a type and id that define its identity, a parent link, and a
 * concurrent map of attribute fields. Each field value is resolved through the application's
 * ContactCache templates when the record is built. Records come either from an XML tag string via
 * fromTagName or from a tag name and attribute map via create, and both paths reach the private
 * constructor. Fields can later be read, set individually, or replaced wholesale by merge.
 * matchesSearch tests a record against search text using the attributes that a template element
 * maps for display.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fnb.cache.ContactCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.net.packets.XmlTag;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class DataEntity {
	@SuppressWarnings("unused")
	private static final String TAG = DataEntity.class.getSimpleName();
	
	/**
	 * Computed once from type plus id, matching equals, which also compares only type and id.
	 * Later changes to fields never alter it.
	 */
	private final int hash;
	public final String type;
	public final String id;
	public final String parent;
	public final String sort;
	public final String persistance;
	
	public XmlTag tag;
	
	private final Map<String, String> fields = new ConcurrentHashMap<String, String>();
	
	private final List<String> searchable = new ArrayList<String>();

	public final List<DataEntity> children = new ArrayList<DataEntity>();
	
	private DataEntity(Context context, String type, String id, String parent, String sort, String persistance, Map<String, String> attributes) {
		this.type = type;
		this.sort = sort;
		this.persistance = persistance;
		this.id = ViewUtils.nullToEmpty(id);
		
		// Both a real null and the literal text "null" become an empty parent, so a root record
		// always has parent "".
		boolean parentCondition = "null".equals(parent) || parent == null;
		
		if(parentCondition) {
			parent = "";
		}
		
		this.parent = parent;
		
		// Example: type "tab" with id "7" hashes the string "tab7".
		hash = (type + this.id).hashCode();
		
		// These fixed keys are stored first. An attribute map with its own type, id or parent
		// entry therefore overwrites them with its template-resolved value.
		fields.put("type", this.type);
		fields.put("id", this.id);
		fields.put("parent", this.parent);
		
		ContactCache dataStore = ((FNBApp)context.getApplicationContext()).dataStore;
		
		for(Map.Entry<String, String> entry : attributes.entrySet()) {
			String id1 = entry.getKey();
			String value = entry.getValue();
			
			String resolvedValue = dataStore.resolveTemplate(ViewUtils.nullToEmpty(value));
			fields.put(entry.getKey(), resolvedValue);
			
			// The search list keeps the raw attribute value, before template resolution, and
			// leaves out id, sort and parent.
			if(!"id".equals(id1) && !"sort".equals(id1) && !"parent".equals(id1)) {
				searchable.add(ViewUtils.toLowerTrimmed(value));
			}
		}
	}
	
	public static DataEntity fromTagName(Context context, String tagName) {
		DataEntity entity = null;
		XmlTag tag = ViewUtils.parseXml(tagName);
		
		// When parsing yields no tag, the result is null.
		if(tag != null) {
			entity = DataEntity.create(context, tag.name, tag.attributes);
		}
		
		return entity;
	}
	
	public static DataEntity create(Context context, String type, Map<String, String> attributes) {
		return new DataEntity(context, type, attributes.get("id"), attributes.get("parent"), attributes.get("sort"), attributes.get("persistance"), attributes);
	}
	
	public final String getFieldOrDefault(String attributeId, String defaultValue) {
		String value = fields.get(attributeId);
		
		// Empty values count as missing, so a field stored as "" also returns the default.
		if(!TextUtils.isEmpty(value)) {
			return value;
		} else {
			return defaultValue;
		}
	}
	
	public final String getField(String attributeId) {
		// A null or empty key returns null without looking in the map.
		if(fields != null && !TextUtils.isEmpty(attributeId)) {
			return fields.get(attributeId);
		}
		
		return null;
	}
	
	public final void setField(String attributeId, String value) {
		// Blank or null keys are ignored. The value must not be null, because ConcurrentHashMap
		// rejects null values with a NullPointerException.
		if(!ViewUtils.isBlankOrNull(attributeId)) {
			fields.put(attributeId, value);
		}
	}

	// returns true if merged changes; returns false if otherEntity is null...
	public final boolean merge(DataEntity otherEntity) {
		if(otherEntity == null) {
			return false;
		} else {
			// remove stale data which will no longer exist after merge...
			for(Map.Entry<String, String> entry : fields.entrySet()) {
				// Removing entries while iterating is allowed here: ConcurrentHashMap iterators
				// are weakly consistent and never throw ConcurrentModificationException.
				if(!otherEntity.fields.containsKey(entry.getKey())) {
					fields.remove(entry.getKey());
				}
			}
			
			// After pruning, this entity ends with the other entity's keys and values. Children,
			// the searchable list and the identity fields stay as they were.
			fields.putAll(otherEntity.fields);
			
			return true;
		}
	}
	
	public final boolean fieldEquals(String attributeId, String wantValue) {
		if(attributeId != null) {
			String value = fields.get(attributeId);
			
			// A missing field never matches, even when wantValue is null.
			if(value != null && value.equals(wantValue)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean matchesSearch(String itemFind, Template.TemplateElement info, DataEntity entity) {
		// we want to search on the fields we're displaying to the user - this is so a user searching for "cape" would see
		// items with "town=Cape Town", "subtitle=Cape Town, South Africa", etc...
		
		if(itemFind == null) {
			itemFind = "";
		} else {
			itemFind = itemFind.trim().toLowerCase(Locale.UK);
		}
		
		// Null or blank search text matches every entity.
		if(itemFind.equals("")) {
			return true;
		}
		
		if(info != null) {
			for(String attributeName : info.getAttributeNames()) {
				// Each template attribute name maps to an entity field name, and the icon mapping
				// is skipped. A match is a case-insensitive substring test, e.g. "town" matches a
				// mapped field holding "Cape Town".
				if(!"iconid".equals(attributeName)) {
					String mappedAttributeName = info.getAttribute(attributeName);
					
					String attribute = entity.getField(mappedAttributeName);
					
					if(attribute != null) {
						if(attribute.toLowerCase(Locale.UK).indexOf(itemFind) != -1) {
							return true;
						}
					}
				}
			}
		}
		
		// With a null template element nothing is searched, so any non-blank text fails to match.
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof DataEntity) {
			if(type.equals(((DataEntity)o).type) && id.equals(((DataEntity)o).id)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String toString() {
		return "DataEntity [type=" + type + ",id=" + id + ",parent=" + parent + ",fields=" + fields + ",searchable=" + searchable + ",persistance=" + persistance + "]";
	}
	
	
}

/*
 * Holds a sound clip decoded from Base64 attribute text, together with a required id. fromMap
 * returns null when the id is blank, the data is null, or any step throws. writeXml writes
 * nothing.
 */
package za.co.selvevo.connect.itt.entity;

import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import com.pelvinex.cbp.external.common.Base64;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class Sound extends BaseEntity {
	private static final String TAG50 = Sound.class.getSimpleName();
	
	public final String id;
	public final byte[] data;
	
	private Sound(String id, byte[] data) throws Exception {
		super("sound");
		
		// A blank id or null data aborts construction, and fromMap turns that into a null result.
		if(ViewUtils.isBlankOrNull(id)) {
			throw new Exception("Invalid sound ID");
		}
		
		if(data == null) {
			throw new Exception("Invalid sound data");
		}
		
		this.id = id;
		this.data = data;
	}
	
	public static Sound fromMap(Map<String, String> attributes) {
		Sound sound = null;
		
		try {
			String id = attributes.get("id");
			String contents = attributes.get("contents");
			
			byte[] data = Base64.decode(contents);
			
			sound = new Sound(id, data);
		} catch(Throwable t) {}
		
		return sound;
	}
	
	@Override
	public final void writeXml(XmlSerializer serializer) {
		
	}

}

/*
 * Writes the UI context as a "context" element. Its selectedtab attribute comes from the
 * application-wide UI state cache held on the FNBApp instance.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;

public class ContextElement extends BaseEntity {
	private static final String TAG52 = ContextElement.class.getSimpleName();
	
	private final UiStateCache state;
	
	public ContextElement(Context context) {
		super("context");
		
		FNBApp app = (FNBApp)context.getApplicationContext();
		state = app.cache;
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		// The active template id is sent only when the cache is marked dirty; otherwise
		// selectedtab is written as an empty string.
		String activeTemplate = state.dirty ? state.activeTemplateId : "";
		
		serializer.startTag(null, "context");
			serializer.attribute(null, "selectedtab", activeTemplate);
		serializer.endTag(null, "context");
	}

}

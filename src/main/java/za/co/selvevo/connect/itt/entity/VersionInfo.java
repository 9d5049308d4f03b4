/*
 * Captures the message version, skin and app version once when constructed, and writes them as
 * attributes of a "version" element.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class VersionInfo extends BaseEntity {
	private static final String TAG51 = VersionInfo.class.getSimpleName();
	
	public final String message;
	public final String skin;
	public final String app;
	
	public VersionInfo(Context context) {
		super("version");
		
		// The third argument is the default handed to ViewUtils.getStringOrDefault: "15" for the
		// message version and "FNB" for the skin.
		message = ViewUtils.getStringOrDefault(context, R.string.messageVersion, "15");
		skin = ViewUtils.getStringOrDefault(context, R.string.applicationSkin, "FNB");
		app = ViewUtils.getAppVersion(context);
	}

	@Override
	public final void writeXml(XmlSerializer serializer) throws IOException {
		// Attributes are written in the order msg, app, skin, which differs from the field order.
		serializer.startTag(null, "version");
			serializer.attribute(null, "msg", message);
			serializer.attribute(null, "app", app);
			serializer.attribute(null, "skin", skin);
		serializer.endTag(null, "version");
	}
	
}

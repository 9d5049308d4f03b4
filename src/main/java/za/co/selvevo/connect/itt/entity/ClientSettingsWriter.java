/*
 * Stores settings tags as string pairs in the "clientsettings" preferences file. Each tag's name
 * attribute is the key and its value attribute is the value.
 */
package za.co.selvevo.connect.itt.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import za.co.selvevo.connect.itt.net.packets.XmlTag;

public class ClientSettingsWriter {
	private static final String TAG = ClientSettingsWriter.class.getSimpleName();

	public static void saveSettings(Context context, List<XmlTag> xmlTags) {
		SharedPreferences.Editor editor = context.getSharedPreferences("clientsettings", 0).edit();

		for (XmlTag xmlTag : xmlTags) {
			// A tag that throws while being stored is skipped silently. The remaining tags are
			// still committed below in a single write.
			try {
				editor.putString(xmlTag.attributes.get("name"), xmlTag.attributes.get("value"));
			} catch (Throwable t) {}
		}

		editor.commit();
	}
}

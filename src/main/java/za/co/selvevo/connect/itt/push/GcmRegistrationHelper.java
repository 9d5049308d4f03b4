/*
 * Static helpers over the stored registration id: reading it, testing it, removing it and starting
 * a background registration through GcmRegisterTask.
 */
package za.co.selvevo.connect.itt.push;

import android.content.Context;

import za.co.selvevo.connect.itt.util.PrefsEditors;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class GcmRegistrationHelper {

	@SuppressWarnings("unused")
	private static final String TAG = GcmRegistrationHelper.class.getSimpleName();
	
	public static void init() {}
	
	public static boolean isRegistered(Context context) {
		// A blank stored id counts as not registered, the same as a missing one.
		boolean registered = !ViewUtils.isBlankOrNull(getRegistrationId(context));
		return registered;
	}
	
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("C2DM", Context.MODE_PRIVATE).getString("C2DM.registration", null);
	}
	
	public static boolean clearRegistration(Context context) {
		boolean res = PrefsEditors.getPrefsEditor(context, "C2DM").remove("C2DM.registration").commit();
		return res;
	}
	
	public static void registerInBackground(Context context) {
		new GcmRegisterTask(context).execute();
	}
	
}

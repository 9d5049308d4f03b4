/*
 * Registers the device for cloud messaging on a background thread. Back on the UI thread, it
 * stores the returned registration id and announces it on the event bus.
 */
package za.co.selvevo.connect.itt.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.PrefsEditors;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class GcmRegisterTask extends AsyncTask<Void, Void, String> {

	private Context context;
	
	public GcmRegisterTask(Context context) {
		this.context = context;
	}
	
	private String registerWithGcm() {
		GoogleCloudMessaging gcsm = GoogleCloudMessaging.getInstance(context);
		String projectId = "YOUR_GCM_SENDER_ID";
		String registrationId = null;
		try {
			registrationId = gcsm.register(projectId);
		} catch (IOException ioe) {}
		return registrationId;
	}
	
	@Override
	protected final String doInBackground(Void... params) { return registerWithGcm(); }
	
	@Override
	protected final void onPostExecute(String registrationId) {
		super.onPostExecute(registrationId);
		if(!ViewUtils.isBlankOrNull(registrationId)) {
			// Saved under the same preferences file and key that GcmRegistrationHelper reads, so
			// isRegistered turns true once this commit succeeds.
			boolean res = PrefsEditors.getPrefsEditor(context, "C2DM").putString("C2DM.registration", registrationId).commit();
			EventBus.getInstance().post(new Action(ActionType.CM_GCM_REGISTERED).withString("registrationId", registrationId));
		}
	}
	
}

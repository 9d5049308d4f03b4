/*
 * Sends a push acknowledgement for the given parent and type from a background thread.
 */
package za.co.selvevo.connect.itt.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;

final class PushAckTask extends AsyncTask<Object, Boolean, Object> {

	private Context context;
	private String parent;
	private String type;

	public PushAckTask(Context context, String parent, String type) {
		this.context = context;
		this.parent = parent;
		this.type = type;
	}

	private Boolean sendAck() {

		Context c = context;

		FNBApp app = (FNBApp) c.getApplicationContext();
		// When online, the acknowledgement goes out as an event bus action. Otherwise the
		// application is refreshed and the CM service is started with the same parent and type as
		// extras.
		if (app.online) {
			EventBus eventBus = EventBus.getInstance();
			eventBus.post(new Action(ActionType.CM_PUSH_ACK).withString("parent", parent).withString("type", type));
		} else {
			app.refresh();
			c.startService(new Intent(c, CM.class).putExtra("command", 1551).putExtra("parent", parent).putExtra("type", type));
		}

		// The result is true whichever path was taken.
		return true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sendAck();
	}

}

/*
 * Wraps each received event in a CallbackTask and submits it to the manager's executor, so onEvent
 * returns without running the callback itself.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;

final class EventDispatcher implements EventListener {
	final CM manager;

	EventDispatcher(final CM manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void onEvent(final Context context, EventBase event) {
		CallbackTask cb = new CallbackTask(this, event);
		manager.executor.submit(cb);
	}
}

package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

/**
 * Closes the PushCall screen on PHONE_HUNGUP. Other events, including ones with no known type,
 * are ignored.
 */
final class PushCallHangupListener implements EventListener
{
	final PushCall activity;

	PushCallHangupListener(final PushCall a)
	{
		this.activity = a;
	}

	@Override
	public final void onEvent(final Context context, final EventBase event)
	{
		final EventType type = EventType.fromEvent(event);
		if (type == EventType.PHONE_HUNGUP)
		{
			this.activity.finish();
		}
	}
}

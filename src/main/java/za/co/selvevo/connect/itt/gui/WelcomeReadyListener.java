/*
 * Shows the ZoneWelcomeActivity progress indicator for every event delivered to it, without
 * checking the event's type or contents.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;

final class WelcomeReadyListener implements EventListener
{
	final ZoneWelcomeActivity activity;

	WelcomeReadyListener(final ZoneWelcomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public final void onEvent(Context context, EventBase event)
	{
		this.activity.showProgress();
	}
}

/*
 * Releases a waiting SendFormTask when a UIM_UPDATED event names the task's uiid, by counting down
 * the task's latch so the thread blocked in sendForm wakes. Other event types, unknown types and
 * other uiids are ignored.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class FormUpdateListener implements EventListener
{
	final SendFormTask task;

	FormUpdateListener(final SendFormTask t)
	{
		this.task = t;
	}

	@Override
	public final void onEvent(final Context context, final EventBase event)
	{
		final EventType type = EventType.fromEvent(event);
		if (type != null)
		{
			switch (type)
			{
				case UIM_UPDATED:
					if (this.task.uiid.equals(event.getString("uiid")))
					{
						this.task.latch.countDown();
					}
				default:
				break;
			}
		}
	}
}

/*
 * Wakes a StartTemplateTask blocked on its latch. Each connection event (disconnected, failed or
 * unavailable) sets its own flag on the task before counting down, so the task can tell why it
 * woke. UIM_UPDATED counts down only when its uiid matches the task's, and other events are
 * ignored.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;

import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class StartTemplateListener implements EventListener
{
	final StartTemplateTask activity;

	StartTemplateListener(final StartTemplateTask task)
	{
		this.activity = task;
	}

	@Override
	public final void onEvent(final Context context, final EventBase event)
	{
		final EventType type = EventType.fromEvent(event);
		if (type != null)
		{
			switch (type)
			{
				case CM_DISCONNECTED:
					// Set before countDown, which makes the flag visible to the thread returning
					// from await.
					this.activity.disconnected = true;
					this.activity.latch.countDown();
				break;
				case CM_FAILED:
					this.activity.failed = true;
					this.activity.latch.countDown();
				break;
				case CM_UNAVAILABLE:
					this.activity.unavailable = true;
					this.activity.latch.countDown();
				break;
				case UIM_UPDATED:
					if (this.activity.uiid.equals(event.getString("uiid")))
					{
						this.activity.latch.countDown();
					}
				default:
				break;
			}
		}
	}
}

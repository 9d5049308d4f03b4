/*
 * Turns loader progress messages into event-bus notifications: codes 1000 and 1001, both sent by
 * ContactLoader, post the same DM_UPDATED event keyed "contact", and any other code is ignored.
 * The Handler is built with no Looper argument, so it runs on the thread that created the
 * ContactCache.
 */
package fnb.cache;

import android.os.Handler;
import android.os.Message;

import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

final class CacheHandler extends Handler
{
	final ContactCache cache;

	CacheHandler(ContactCache cache)
	{
		this.cache = cache;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		EventBus eventBus = EventBus.getInstance();

		switch ( msg.what )
		{
			case 1000:
			{
				eventBus.post(new Event(EventType.DM_UPDATED).withStrings("keys", new String[] { "contact" }));
				break;
			}
			case 1001:
			{
				eventBus.post(new Event(EventType.DM_UPDATED).withStrings("keys", new String[] { "contact" }));
				break;
			}
		}
	}
}

/*
 * Loads the start template for ZoneWelcomeActivity in the background. It registers one
 * StartTemplateListener for template updates and three connection events, then asks the CM service
 * for the template when the cache lacks it. It waits up to 30 seconds on the latch, and the result
 * is either the cached template or an error. onPostExecute opens the template or shows a dialog
 * chosen by the unavailable flag.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.util.OperationResult;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class StartTemplateTask extends AsyncTask
{
	/**
	 * Opened once, by either a matching UIM_UPDATED or any of the three connection events.
	 */
	CountDownLatch        latch        = new CountDownLatch(1);
	final String          uiid;
	final ZoneWelcomeActivity activity;
	private final String  parent;
	private EventListener listener     = new StartTemplateListener(this);
	/**
	 * These flags are written by StartTemplateListener before it counts down, and read in
	 * onPostExecute.
	 */
	boolean               disconnected = false;
	boolean               failed       = false;
	boolean               unavailable  = false;

	StartTemplateTask(final ZoneWelcomeActivity a, final String id, final String p)
	{
		this.activity = a;
		this.uiid = id;
		this.parent = p;
	}

	private OperationResult loadStartTemplate()
	{
		boolean proceed;
		OperationResult result = new OperationResult(false, "Error fetching start template");

		try
		{
			this.activity.registerListener(this.listener, EventType.UIM_UPDATED);
			this.activity.registerListener(this.listener, EventType.CM_DISCONNECTED);
			this.activity.registerListener(this.listener, EventType.CM_FAILED);
			this.activity.registerListener(this.listener, EventType.CM_UNAVAILABLE);
			final UiStateCache cache = ((FNBApp) this.activity.getApplication()).cache;

			// use local template for processing if possible
			proceed = cache.hasTemplate(this.uiid);
			// When the template is cached and the app is online, the task goes straight on without
			// a request. When offline, it starts the CM service with uiid "ui.offline". Neither
			// case waits.
			if (proceed)
			{
				// the UIId has a template we will load it locally if we are in offline mode
				if (!((FNBApp) this.activity.getApplication()).online)
				{
					// proceed processing the local template
					this.activity.startService(new Intent(this.activity, CM.class).putExtra("command", 1550).putExtra("uiid", "ui.offline").putExtra("parent", this.parent));
				}
			}
			else
			{
				// request the UIId
				this.activity.startService(new Intent(this.activity, CM.class).putExtra("command", 1550).putExtra("uiid", this.uiid).putExtra("parent", this.parent));
			}
			// Only a cache miss waits; a timeout leaves proceed false and keeps the error result.
			if (!proceed)
			{
				// wait for the template update or a connection event
				proceed = this.latch.await(30000, TimeUnit.MILLISECONDS);
			}
			if (proceed)
			{
				((FNBApp) this.activity.getApplication()).registerPush();

				// A connection event also opens the latch, so the cache is checked again here.
				if (cache.hasTemplate(this.uiid))
				{
					// finally fetch the template
					final Template template = cache.getTemplate(this.uiid, "");
					// The template is fetched with an empty parent; a null return keeps the error
					// result.
					if (template != null)
					{
						result = new OperationResult(template);
					}
				}
			}
		}
		catch (Throwable e)
		{
			// suppress
		}
		finally
		{
			// Unregisters on every path, including timeouts and exceptions.
			ZoneWelcomeActivity.removeListener(this.listener);
		}
		return result;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		return this.loadStartTemplate();
	}

	@Override
	protected final void onCancelled()
	{
		// Unregisters on cancellation, because onPostExecute doesn't run for a cancelled task.
		ZoneWelcomeActivity.removeListener(this.listener);
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		final OperationResult operation = (OperationResult) result;

		this.activity.hideProgress();
		if (operation.success && operation.value != null)
		{
			if (operation.value instanceof Template)
			{
				this.activity.openTemplate((Template) operation.value);
			}
		}
		else
		{
			// The failure text depends only on unavailable. Disconnection, failure, timeout and a
			// missing template all show the general connection error.
			if (this.unavailable)
			{
				this.activity.showDialog("System Unavailable", this.activity.getString(R.string.ZoneWelcomeActivityUnavailable));
			}
			else
			{
				this.activity.showDialog("Your device is unable to connect", this.activity.getString(R.string.ZoneWelcomeActivityError));
			}
		}
	}

	@Override
	protected final void onPreExecute()
	{
	}
}

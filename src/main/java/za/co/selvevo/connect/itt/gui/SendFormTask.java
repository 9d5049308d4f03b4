/*
 * Submits the activity's secondary forms in the background and waits for the matching template.
 * The listener is registered for UIM_UPDATED before submitRequest is called. FormUpdateListener
 * counts down the latch when an update for this uiid arrives, and sendForm then reads the template
 * from the cache. onPostExecute opens the template or returns the activity to its data-ready
 * state. The progress indicator is shown and hidden here only when title is empty.
 */
package za.co.selvevo.connect.itt.gui;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fnb.cache.UiStateCache;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.util.OperationResult;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

public final class SendFormTask extends AsyncTask
{
	final String             uiid;
	/**
	 * One-shot latch, opened by the first matching UIM_UPDATED.
	 */
	CountDownLatch           latch        = new CountDownLatch(1);
	private final ZoneActivity     activity;
	private final String     parent;
	private final String     title;
	private EventListener    listener     = new FormUpdateListener(this);

	public SendFormTask(final ZoneActivity a, final String id, final String p, final String pt)
	{
		this.activity = a;
		this.uiid = id;
		this.parent = p;
		this.title = pt;
	}

	private OperationResult sendForm()
	{
		final Form[] forms = this.activity.getSecondaryForms();
		final UiStateCache cache = ((FNBApp) this.activity.getApplication()).cache;

		// With no secondary forms, nothing is sent and no listener is registered.
		if (forms == null)
		{
			return new OperationResult(null);
		}
		else
		{
			try
			{
				this.activity.addListener(this.listener, EventType.UIM_UPDATED);
				UiStateCache.submitRequest(this.uiid, this.parent, this.title, forms);
				// await returns false after 10 seconds. Even when woken, the template must also be
				// present in the cache.
				if (this.latch.await(10000, TimeUnit.MILLISECONDS) && cache.hasTemplate(this.uiid))
				{
					return new OperationResult(cache.getTemplate(this.uiid, this.parent));
				}
			}
			catch (Throwable e)
			{
				// fall through to the error result
			}
			finally
			{
				// Unregisters on every path, including timeouts and exceptions.
				this.activity.removeListener(this.listener);
			}
			// Reached on timeout, on a missing cached template, or on any exception.
			return new OperationResult(false, "Error sending form");
		}
	}

	@Override
	protected final Object doInBackground(final Object[] dummy)
	{
		return this.sendForm();
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		final OperationResult operation = (OperationResult) result;

		try
		{
			final Template template = (Template) operation.value;
			if (operation.success)
			{
				if (template != null)
				{
					this.activity.openTemplate(template, false);
				}
			}
			else
			{
				this.activity.getString(R.string.ZoneActivityError);
				this.activity.onDataReady();
			}
			// Mirrors onPreExecute: progress is hidden only in the case where it was shown there.
			if (TextUtils.isEmpty(this.title))
			{
				this.activity.hideProgress();
			}
		}
		catch (Throwable e)
		{
			// ignore
		}
	}

	@Override
	protected final void onPreExecute()
	{
		try
		{
			if (TextUtils.isEmpty(this.title))
			{
				this.activity.showProgress();
			}
		}
		catch (Throwable e)
		{
			// ignore
		}
	}
}

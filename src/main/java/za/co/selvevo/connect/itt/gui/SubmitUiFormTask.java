/*
 * Submits the activity's forms in the background and waits for the outcome. requestTemplate may
 * return a template at once; otherwise the task waits up to 35 seconds for UiFormUpdateListener to
 * report a UIM_UPDATED for this uiid. On timeout or an exception the result becomes an error.
 * onPostExecute reacts only to errors, by showing a toast, restoring the data-ready state and
 * hiding the progress shown in onPreExecute.
 */
package za.co.selvevo.connect.itt.gui;

import android.os.AsyncTask;
import android.widget.Toast;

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

final class SubmitUiFormTask extends AsyncTask
{
	final String             uiid;
	/**
	 * One-shot latch, opened by the first matching update.
	 */
	CountDownLatch           latch   = new CountDownLatch(1);
	private final ZoneActivity     activity;
	private final String     parent;
	private EventListener    listener = new UiFormUpdateListener(this);

	SubmitUiFormTask(final ZoneActivity a, final String id, final String p)
	{
		this.activity = a;
		this.uiid = id;
		this.parent = p;
	}

	private OperationResult submitUiForm()
	{
		OperationResult result = null;
		final Form[] forms = this.activity.getForms();
		final UiStateCache cache = ((FNBApp) this.activity.getApplication()).cache;

		try
		{
			// wait for the associated UI template to be updated
			this.activity.addListener(this.listener, EventType.UIM_UPDATED);
			final Template response = UiStateCache.requestTemplate(this.uiid, this.parent, forms);
			// A directly returned template is used; the latch is consulted only when the call
			// returns null.
			if ((response != null))
			{
				result = new OperationResult(response);
			}
			else if (this.latch.await(35000, TimeUnit.MILLISECONDS))
			{
				// Woken by the update, so the result carries no template.
				result = new OperationResult(null);
			}
		}
		catch (Throwable e)
		{
			// suppress
		}
		finally
		{
			this.activity.removeListener(this.listener);
		}
		// Null here means a timeout or an exception.
		if (result == null)
		{
			result = new OperationResult(false, "Error submitting UI form");
		}
		return result;
	}

	@Override
	protected final Object doInBackground(final Object[] dummy)
	{
		return this.submitUiForm();
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		final OperationResult operation = (OperationResult) result;
		try
		{
			// Nothing is done on success, so the progress shown in onPreExecute isn't hidden here.
			if (!operation.success)
			{
				Toast.makeText(this.activity, this.activity.getString(R.string.ZoneActivityError), Toast.LENGTH_LONG).show();
				this.activity.onDataReady();
				this.activity.hideProgress();
			}
		}
		catch (Throwable t)
		{
			// ignore
		}
	}

	@Override
	protected final void onPreExecute()
	{
		try
		{
			this.activity.showProgress();
		}
		catch (Throwable t)
		{
			// ignore
		}
	}
}

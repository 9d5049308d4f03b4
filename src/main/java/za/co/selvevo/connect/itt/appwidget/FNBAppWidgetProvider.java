package za.co.selvevo.connect.itt.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.ContentLoadTask;

import za.co.selvevo.connect.itt.R;

/**
 * Base {@link AppWidgetProvider} for the widgets with a refresh button and a
 * progress bar, used by the wallet quick access widget and the nearest ATM
 * widget.
 */
public abstract class FNBAppWidgetProvider extends AppWidgetProvider {
	/**
	 * A cached reference to the remote views
	 */
	private RemoteViews rv;

	/**
	 * Implementation in sub-classes to indicate which layout to use.
	 * 
	 * @return an int value indicating the id of the layout to use
	 */
	protected abstract int getLayoutId();

	/**
	 * Helper method to always return the same RemoteViews instance
	 * 
	 * @param context
	 *            the context of the application
	 * @return the instance of the RemoteViews for the widget which the
	 *         subclasses can alter in their implementation of the
	 *         {@link #updateContent(Context, int)}
	 */
	protected final RemoteViews getRemoteViews(final Context context) {
		// Cached per provider instance. Every call edits and re-sends this same object, so text or
		// visibility set earlier stays in later updates for every widget id this instance handles.
		if (rv == null) {
			rv = new RemoteViews(context.getPackageName(), getLayoutId());
		}
		return rv;
	}

	/**
	 * Bind the widget's refresh button.
	 * 
	 * @param context
	 *            the context of the application
	 * @param appWidgetId
	 *            the widget id
	 */
	private void bindRefreshButton(final Context context, final int appWidgetId) {
		// Prepare the pending intent
		Intent intent = new Intent(context, getClass());
		// getClass() routes the click to the concrete subclass, so each widget type handles its
		// own refresh.
		intent.putExtra("extra_appwidget_id", appWidgetId);
		intent.setAction("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_CONTENT_LOAD");

		// Set on click listener
		RemoteViews views = getRemoteViews(context);
		// The widget id is the request code, so each widget keeps its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces the old one, so the extra always carries the current id.
		views.setOnClickPendingIntent(R.id.appwidget_button_refresh,
				PendingIntent.getBroadcast(context, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	/**
	 * This is where the content of the widget should be updated. Every
	 * implementation of this method will call the following
	 * {@link #getRemoteViews(Context)} method to get the instance of the
	 * RemoteViews, set the text of the text views or the content of the views
	 * and then perform a
	 * {@link AppWidgetManager#updateAppWidget(int, RemoteViews)}
	 * 
	 * @param context
	 *            the context of the application
	 * @param appWidgetId
	 *            the widget id
	 */
	protected abstract void updateContent(Context context, int appWidgetId);

	/**
	 * A helper method to set the progress bar visibility.
	 * 
	 * @param context
	 *            the context of the application
	 * @param appWidgetId
	 *            the widget id
	 * @param visible
	 *            whether the progress bar should be visible
	 */
	public final void setProgressVisible(final Context context,
			final int appWidgetId, final boolean visible) {
		RemoteViews views = getRemoteViews(context);
		// INVISIBLE keeps the bar's space, so the layout does not shift when it toggles.
		views.setViewVisibility(R.id.appwidget_progressbar,
				visible ? View.VISIBLE : View.INVISIBLE);
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	/**
	 * Helper method to update the content for one widget.
	 * 
	 * @param context
	 *            the context of the application
	 * @param appWidgetId
	 *            the widget id
	 */
	private void startContentLoad(final Context context, final int appWidgetId) {
		// A new task is created for every call and every widget id.
		new ContentLoadTask(this, context, appWidgetId).execute();
	}

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// super dispatches the standard widget broadcasts (update, deleted, enabled, disabled) to
		// their callbacks. The custom actions below are handled only here.
		super.onReceive(context, intent);

		String action = intent.getAction();
		if ("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_CONTENT_LOAD".equals(action)) {
			// A missing extra gives 0, which is AppWidgetManager.INVALID_APPWIDGET_ID.
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);

			// Process widget id
			bindRefreshButton(context, appWidgetId);
			// The refresh click is re-bound before the load starts.
			startContentLoad(context, appWidgetId);
		} else if ("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_CONTENT_LOADED".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);

			// Process widget id
			setProgressVisible(context, appWidgetId, false);
			// Order is: hide progress, re-bind refresh, then subclass content. All three push the
			// same cached views.
			bindRefreshButton(context, appWidgetId);
			updateContent(context, appWidgetId);
		}
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			// Each widget id gets its own load. super.onUpdate does nothing further.
			startContentLoad(context, appWidgetId);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}

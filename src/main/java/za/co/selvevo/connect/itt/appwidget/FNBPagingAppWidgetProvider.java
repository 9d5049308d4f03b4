package za.co.selvevo.connect.itt.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * Implementation of the {@link FNBAppWidgetProvider} that adds previous and
 * next paging buttons.
 */
public abstract class FNBPagingAppWidgetProvider extends FNBAppWidgetProvider {

	/**
	 * The appwidget id of the widgets on the home screen and the item in the
	 * page index at that id
	 */
	private static SparseIntArray pageIndices;
	static {
		// Static, so page positions survive between broadcasts handled by different provider
		// instances. It lives only in memory, so after a process restart every widget reads page
		// 0.
		pageIndices = new SparseIntArray();
	}

	/**
	 * Helper method to initialise the paging click buttons and remember the
	 * current page of the widget.
	 * 
	 * @param context
	 *            the context of the application
	 * @param appWidgetId
	 *            the widget id
	 * @param page
	 *            the current page index
	 */
	private void bindPagingButtons(final Context context, final int appWidgetId,
			final int page) {
		RemoteViews views = getRemoteViews(context);
		Intent intentPrev = new Intent(context, getClass());
		Intent intentNext = new Intent(context, getClass());

		intentPrev.setAction("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_PAGE_PREVIOUS");
		intentPrev.putExtra("extra_appwidget_id", appWidgetId);
		intentNext.setAction("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_PAGE_NEXT");
		intentNext.putExtra("extra_appwidget_id", appWidgetId);

		// On click pending intents
		PendingIntent piPrev = PendingIntent.getBroadcast(context, appWidgetId,
				intentPrev, PendingIntent.FLAG_CANCEL_CURRENT);
		// Both PendingIntents use the widget id as request code but differ in action, so they stay
		// separate. The id keeps one widget's buttons apart from another's.
		PendingIntent piNext = PendingIntent.getBroadcast(context, appWidgetId,
				intentNext, PendingIntent.FLAG_CANCEL_CURRENT);

		// Set on click listeners
		views.setOnClickPendingIntent(R.id.appwidget_button_prev, piPrev);
		views.setOnClickPendingIntent(R.id.appwidget_button_next, piNext);

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
		// The page is stored after the views are sent. The next prev or next click reads it from
		// here.
		pageIndices.put(appWidgetId, page);
	}

	@Override
	protected final void updateContent(final Context context, final int appWidgetId) {
		// A content load always resets the widget to page 0.
		Integer i = 0;
		int page = i == null ? 0 : i;

		bindPagingButtons(context, appWidgetId, page);
		updatePage(context, appWidgetId, (i != null ? i : 0));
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
	 * @param newPageIndex
	 *            the new page index
	 */
	protected abstract void updatePage(Context context, int appWidgetId,
			int newPageIndex);

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Clear the page indices
		for (int appWidgetId : appWidgetIds) {
			// Drops removed widgets so the static map keeps no stale ids.
			pageIndices.delete(appWidgetId);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();

		if ("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_PAGE_PREVIOUS".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);

			// SparseIntArray.get returns 0 for an unknown id. There is no lower bound, so previous
			// on page 0 moves to -1.
			int i = pageIndices.get(appWidgetId);
			bindPagingButtons(context, appWidgetId, (i - 1));
			updatePage(context, appWidgetId, (i - 1));
		} else if ("za.co.selvevo.connect.itt.appwidget.ACTION_APPWIDGET_PAGE_NEXT".equals(action)) {
			int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);

			// There is no upper bound either. Each next click adds one, e.g. page 3 becomes 4.
			int i = pageIndices.get(appWidgetId);
			bindPagingButtons(context, appWidgetId, (i + 1));
			updatePage(context, appWidgetId, (i + 1));
		}
	}
}

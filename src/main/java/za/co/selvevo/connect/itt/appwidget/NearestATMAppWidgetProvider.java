/*
 * Fills a refreshable, non-paging widget with a title, a place name and a multi-line address, all
 * fixed text. On a content-loaded broadcast, the base class hides the progress bar, rebinds the
 * refresh button on the cached RemoteViews, then calls updateContent.
 */
package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * Implementation of {@link FNBAppWidgetProvider} to display the nearest ATM.
 */
public class NearestATMAppWidgetProvider extends FNBAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_nearest_atm;
	}

	@Override
	protected final void updateContent(final Context context, final int appWidgetId) {
		// Initialise content
		RemoteViews rv = getRemoteViews(context);

		// Give the nearest atm
		rv.setTextViewText(R.id.appwidget_paging_item_title, "You nearest ATM");
		rv.setTextViewText(R.id.appwidget_paging_item_top, "Metro Mall");
		rv.setTextViewText(
				R.id.appwidget_paging_item_bottom,
				"Shop 14 Block B Metro Mall \nCnr Bree & Simmonds Str. \nJohannesburg Central \nJohannesburg\nGauteng");

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}

	/**
	 * Only defers to the base class, which handles the refresh and content-loaded broadcasts.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
	}
}

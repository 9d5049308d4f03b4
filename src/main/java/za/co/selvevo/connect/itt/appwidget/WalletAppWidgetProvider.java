/*
 * Fills a refreshable widget with a wallet title and four fixed option labels in the left column,
 * with no paging. The base class calls updateContent after its content-loaded broadcast, once the
 * refresh button is rebound on the same cached RemoteViews, so the final updateAppWidget pushes
 * both.
 */
package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * IMPLEMENTATION OF {@link FNBAppWidgetProvider} TO DISPLAY QUICK ACCESS
 * WIDGET
 */
public class WalletAppWidgetProvider extends FNBAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_wallet;
	}

	@Override
	protected final void updateContent(final Context context, final int appWidgetId) {
		// Initialise content
		RemoteViews rv = getRemoteViews(context);
		rv.setTextViewText(R.id.appwidget_paging_list_title, "Wallet: R428");
		// Set fixed wallet options
		rv.setTextViewText(R.id.appwidget_left1, "Pay Someone");
		rv.setTextViewText(R.id.appwidget_left2, "Transfer Money");
		rv.setTextViewText(R.id.appwidget_left3, "Bump Money");
		rv.setTextViewText(R.id.appwidget_left4, "Buy Prepaid");

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}
}

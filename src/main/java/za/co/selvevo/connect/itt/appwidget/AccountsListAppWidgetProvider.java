/*
 * Fills an accounts widget with a title and three rows, each pairing a name on the left with two
 * amounts stacked on the right. The paging base class binds the previous and next buttons, then
 * calls updatePage with a page index that selects one of two fixed row sets by parity.
 */
package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * IMPLEMENTATION OF {@link FNBPagingAppWidgetProvider} TO DISPLAY A LIST OF
 * ACCOUNTS
 */
public class AccountsListAppWidgetProvider extends
		FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_accounts_list;
	}

	/**
	 * Receives page 0 when content loads, and the stored index minus or plus one on paging, so the
	 * index can go negative.
	 */
	@Override
	protected final void updatePage(final Context context, final int appWidgetId,
			final int page) {
		// Set the title text view
		RemoteViews rv = getRemoteViews(context);
		rv.setTextViewText(R.id.appwidget_paging_list_title, "Accounts");

		// Example of setting the content to a set of columns
		if (page % 2 == 0) {
			// Even pages, including 0 and -2, show this set. Java's % keeps the sign, so page -1
			// gives -1 and falls to the else branch, like page 1.
			rv.setTextViewText(R.id.appwidget_left1, "Money Market Account");
			rv.setTextViewText(R.id.appwidget_left2, "Supersave Account");
			rv.setTextViewText(R.id.appwidget_left3, "XYZ Gold Cheque Account");

			rv.setTextViewText(R.id.appwidget_right_top_left1, "R53.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left1, "R212.12");

			rv.setTextViewText(R.id.appwidget_right_top_left2, "R123.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left2, "R322.12");

			rv.setTextViewText(R.id.appwidget_right_top_left3, "R236.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left3, "R533.12");

		} else {
			rv.setTextViewText(R.id.appwidget_left1, "XYZ Gold Cheque Account");
			rv.setTextViewText(R.id.appwidget_left2, "XYZ Silver Credit Account");
			rv.setTextViewText(R.id.appwidget_left3, "0800000002");

			rv.setTextViewText(R.id.appwidget_right_top_left1, "R12.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left1, "R2312.12");

			rv.setTextViewText(R.id.appwidget_right_top_left2, "R123.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left2, "R3322.12");

			rv.setTextViewText(R.id.appwidget_right_top_left3, "R236.12");
			rv.setTextViewText(R.id.appwidget_right_bottom_left3, "R533.12");
		}

		// Pushes the cached views, which carry the paging click intents bound just before, to this
		// widget id.
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}
}

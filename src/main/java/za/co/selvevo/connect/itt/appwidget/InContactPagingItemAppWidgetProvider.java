/*
 * Shows a fixed inContact title and one transaction message in a paging layout. The paging base
 * class still binds the previous and next buttons and passes a page index, but updatePage ignores
 * that index, so every page shows the same text.
 */
package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * Child of {@link FNBPagingAppWidgetProvider} that shows an inContact message
 * as a label and a paging_item_bottom.
 */
public class InContactPagingItemAppWidgetProvider extends
		FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_incontact_paging_item;
	}

	@Override
	protected final void updatePage(final Context context, final int appWidgetId,
			final int page) {
		// Initialise content
		RemoteViews rv = getRemoteViews(context);
		rv.setTextViewText(R.id.appwidget_paging_item_title, "inContact");
		rv.setTextViewText(
				R.id.appwidget_paging_item_bottom,
				"XYZ :-) R255.00 paid from cheq a/c..098823. Avail R2693. Ref.Rates And Taxes. 17Oct 09:41");

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}
}

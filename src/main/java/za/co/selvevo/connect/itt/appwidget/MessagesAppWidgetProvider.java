/*
 * Shows a paged message view made of a title, a sender line and a body. Both the sender line and
 * the body end with the page index that the paging base class passes in, so each page differs only
 * by that number.
 */
package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

public class MessagesAppWidgetProvider extends FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_messages;
	}

	@Override
	protected final void updatePage(final Context context, final int appWidgetId,
			final int page) {
		// Initialise content
		RemoteViews rv = getRemoteViews(context);
		// Add messages to the view
		rv.setTextViewText(R.id.appwidget_paging_item_title, "Messages");
		// The index is appended as decimal text, so page 2 adds "2" after the fixed prefix and
		// page -1 adds "-1".
		rv.setTextViewText(R.id.appwidget_paging_item_top, "0800000001" + page);
		// Set the message content
		StringBuilder sb = new StringBuilder();
		// The index follows the third sentence and two spaces, so page 3 ends the body with "  3".
		sb.append("This is the message content. ")
				.append("This is the message content. ")
				.append("This is the message content.  ").append(page);

		rv.setTextViewText(R.id.appwidget_paging_item_bottom, sb.toString());

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}
}

package za.co.selvevo.connect.itt.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;

/**
 * Child of {@link FNBPagingAppWidgetProvider} that shows an OTP message as a
 * label and a paging_item_bottom.
 */
public class OTPPagingItemAppWidgetProvider extends
		FNBPagingAppWidgetProvider {

	@Override
	protected final int getLayoutId() {
		return R.layout.appwidget_otp_paging_item;
	}

	@Override
	protected final void updatePage(final Context context, final int appWidgetId,
			final int page) {
		Spannable text;
		// Initialise content
		RemoteViews rv = getRemoteViews(context);
		rv.setTextViewText(R.id.appwidget_paging_item_title, "OTP");
		// Build the OTP message
		StringBuilder sb = new StringBuilder();
		sb.append("XYZ Online Banking - Simple, Convenient, Secure. ")
				.append("17 Oct 9:45 Login OTP ")
				.append("52076703")
				.append(". Support No 1000001 Call Centre 080 000 0000");

		// The span offsets 70 to 79 are fixed character positions, not found by searching the
		// text. Any change to the text before the code moves the coloured range.
		text = Spannable.Factory.getInstance().newSpannable(sb.toString());
		// Highlight the OTP in blue
		text.setSpan(new ForegroundColorSpan(Color.BLUE), 70, 79, 0);

		// Passed as a Spannable CharSequence so the colour span reaches the remote TextView.
		rv.setTextViewText(R.id.appwidget_paging_item_bottom, text);

		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
	}
}

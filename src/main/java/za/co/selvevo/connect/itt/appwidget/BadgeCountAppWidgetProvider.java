package za.co.selvevo.connect.itt.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Implementation of the a {@link AppWidgetProvider} to display a badge count
 * (like unread messages etc.)
 */
public class BadgeCountAppWidgetProvider extends AppWidgetProvider {

	private static final String TAG = BadgeCountAppWidgetProvider.class
			.getSimpleName();

	public static void sendIncrementBroadcast(final Context context) {
		Intent i = new Intent(
				"za.co.selvevo.connect.itt.appwidget.BADGE_COUNT_SMS_INCREMENT");
		context.sendBroadcast(i);
	}

	/**
	 * Any string is accepted. Null, empty or "0" hides the counter, and any other value is shown
	 * exactly as given.
	 */
	public static void sendSetBroadcast(final Context context,
			final String badgeCountSMS) {
		Intent i = new Intent("za.co.selvevo.connect.itt.appwidget.BADGE_COUNT_SMS_SET");
		i.putExtra("count", badgeCountSMS);
		context.sendBroadcast(i);
	}

	/**
	 * Falls back to "0" when no count has been stored yet.
	 */
	private static String getBadgeCount(final Context context) {
		// Check preferences for the last value
		SharedPreferences preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		return preferences.getString("appwidget_badge_count_sms", "0");
	}

	/**
	 * The meat of this class. Update the badge count stored in preferences, and
	 * also update the view.
	 * 
	 * @param context
	 *            the context of the application
	 * @param newBadgeCount
	 *            the new badge count to update to
	 */
	private static void updateBadgeCount(final Context context,
			final String newBadgeCount) {
		// Initialise the views
		String packageName = context.getPackageName();
		ComponentName cn = new ComponentName(packageName,
				BadgeCountAppWidgetProvider.class.getName());

		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = awm.getAppWidgetIds(cn);

		// Update every badge count widget
		for (int appWidgetId : appWidgetIds) {
			// A fresh RemoteViews per widget, so visibility set for one id cannot carry over to
			// another.
			RemoteViews views = new RemoteViews(packageName, R.layout.appwidget_badge_count);

			// The counter is hidden rather than showing zero. INVISIBLE keeps its space in the
			// layout.
			if (ViewUtils.isBlankOrNull(newBadgeCount) || "0".equals(newBadgeCount)) {
				views.setViewVisibility(R.id.counter, View.INVISIBLE);
			} else {
				views.setViewVisibility(R.id.counter, View.VISIBLE);
				views.setTextViewText(R.id.counter, newBadgeCount);
			}

			// Set on click listener
			PendingIntent intent = PendingIntent.getBroadcast(context, 0,
					new Intent(
							"za.co.selvevo.connect.itt.appwidget.start").setClass(
							context, BadgeCountAppWidgetProvider.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			// A tap loops back to this provider with the start action, which launches the welcome
			// activity. Request code 0 is shared by every widget, so FLAG_UPDATE_CURRENT reuses
			// one PendingIntent.
			views.setOnClickPendingIntent(R.id.appwidget_badge_count, intent);

			awm.updateAppWidget(appWidgetId, views);
		}

		// Update preferences
		SharedPreferences preferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// A null count removes the key, so the next read returns "0". The count is saved even when
		// no widget is on the home screen.
		editor.putString("appwidget_badge_count_sms", newBadgeCount);
		// commit writes synchronously, so an increment handled right after sees the new value.
		editor.commit();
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
		super.onReceive(context, intent);

		String action = intent.getAction();

		if (action != null) {
			if (action
					.equals("za.co.selvevo.connect.itt.appwidget.BADGE_COUNT_SMS_SET")) {
				String newBadgeCount = intent.getStringExtra("count");
				updateBadgeCount(context, newBadgeCount);
			} else if (action
					.equals("za.co.selvevo.connect.itt.appwidget.BADGE_COUNT_SMS_INCREMENT")) {
				// The stored count must be a plain integer once trimmed. A non-numeric value from
				// sendSetBroadcast makes parseInt throw NumberFormatException.
				int badgeCount = Integer.parseInt(getBadgeCount(context).trim());
				updateBadgeCount(context, (++badgeCount) + "");
			} else if (action.equals("za.co.selvevo.connect.itt.appwidget.start")) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setClass(context, ZoneWelcomeActivity.class);
				// Required because the activity is started from a receiver context, not from an
				// activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(i);
			}
		}
	}

	/**
	 * Redraws by re-sending the stored count through the set broadcast instead of drawing here.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		// Initialise the count
		sendSetBroadcast(context, getBadgeCount(context));
	}
}

/*
 * Closes the left drawer of a ZoneActivity and stores show_drawer as false in the given
 * preferences.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.SharedPreferences;

final class DrawerHideRunnable implements Runnable {
	final ZoneActivity        activity;
	final SharedPreferences preferences;

	DrawerHideRunnable(ZoneActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	final public void run() {
		activity.drawerLayout.closeDrawer(android.view.Gravity.LEFT);
		// commit writes the change synchronously on the calling thread.
		preferences.edit().putBoolean("show_drawer", false).commit();
	}
}

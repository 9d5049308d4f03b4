/*
 * Creates a badge count widget, checks that its counter starts hidden, then sends a set broadcast
 * of 3 and an increment broadcast. After the main looper runs both broadcasts, the counter must be
 * visible and read 4.
 */
package za.co.selvevo.connect.itt.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import za.co.selvevo.connect.itt.R;

@RunWith(RobolectricTestRunner.class)
public class BadgeCountTest {

    @Test
    public void badgeWidgetShowsCount() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(BadgeCountAppWidgetProvider.class, R.layout.appwidget_badge_count);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any count is sent, the counter view stays INVISIBLE.
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.counter).getVisibility());

        BadgeCountAppWidgetProvider.sendSetBroadcast(app, "3");
        BadgeCountAppWidgetProvider.sendIncrementBroadcast(app);
        // One idle handles both queued broadcasts. Set to 3 followed by increment yields 4, and
        // that result needs the set to be handled first.
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = widgets.getViewFor(id).findViewById(R.id.counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("4", counter.getText().toString());
    }
}

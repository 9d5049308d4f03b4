/*
 * Creates a MessagesAppWidgetProvider widget and checks the top paging item, then presses next
 * twice and checks that the top item moved two entries on. AsyncTasks are forced to run inline,
 * and the main looper is idled after each step, so each update is finished before the view is
 * read.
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.selvevo.connect.itt.R;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    @Test
    public void pagingWidgetMovesBetweenPages() {
        // Runs every AsyncTask inline on the calling thread, so widget work completes within the
        // looper idles that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MessagesAppWidgetProvider.class, R.layout.appwidget_messages);
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        TextView top = view.findViewById(R.id.appwidget_paging_item_top);
        assertEquals("08000000010", top.getText().toString());

        // Each click is followed by an idle so its update lands before the next click. The first
        // click is sent through the view fetched earlier.
        view.findViewById(R.id.appwidget_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.appwidget_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads from a freshly fetched view so the text reflects the latest widget update.
        assertEquals("08000000012", ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_paging_item_top)).getText().toString());
    }
}

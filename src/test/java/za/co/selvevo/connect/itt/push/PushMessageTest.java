/*
 * Follows a push message from the GCM broadcast receiver to the intent service it starts, then
 * checks the notification and the acknowledgement. The receiver is called directly with a RECEIVE
 * intent. The service intent it queues is taken from the shadow application, and onHandleIntent
 * runs on this thread. The test checks the notification's text and the intent its tap opens
 * (activity, uiid, parent). It also checks the CM_PUSH_ACK action, whose parent and type come from
 * the ack.req.* extras.
 */
package za.co.selvevo.connect.itt.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import za.co.selvevo.connect.itt.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessageShowsNotificationThatOpensItsScreenAndIsAcknowledged() {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        // The online flag is set on the field directly rather than through a CM_ONLINE event.
        app.online = true;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final List<EventBase> acks = new ArrayList<EventBase>();
        ViewUtils.registerEventListener(app, new EventListener() {
            @Override
            public void onEvent(Context context, EventBase event) {
                acks.add(event);
            }
        }, new Action.Filter(ActionType.CM_PUSH_ACK));

        // The extras carry the display text and the screen to open (uiid and parent). Because ack
        // is true, they also carry the parent and type that the acknowledgement must repeat.
        new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "sms").putExtra("action", "DISPLAY_AND_ACTION")
                .putExtra("display", "Payment received").putExtra("uiid", "ui.statement").putExtra("parent", "acc1")
                .putExtra("ack", "true").putExtra("ack.req.parent", "m1").putExtra("ack.req.type", "fester.push.ack"));
        // The receiver only queues work, and Robolectric does not start services itself, so the
        // queued intent is picked up here and handed to the service by hand.
        Intent work = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, work).create().get().onHandleIntent(work);

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Payment received", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads back the intent wrapped in the PendingIntent, which is what tapping
        // the notification would launch.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ZoneWelcomeActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("ui.statement", tapped.getStringExtra("uiid"));
        assertEquals("acc1", tapped.getStringExtra("parent"));
        assertEquals("m1", acks.get(0).getString("parent"));
        assertEquals("fester.push.ack", acks.get(0).getString("type"));
    }
}

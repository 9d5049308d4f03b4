/*
 * Exercises the app's event bus through ViewUtils. It covers delivery by filter type, removal on
 * unregister, hand-over from a background thread to the main looper, action filters, and system
 * broadcasts passed on as events. Two Recorder listeners collect what they receive. tearDown
 * unregisters both after each test so that no registration carries into the next test.
 */
package za.co.selvevo.connect.itt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    /**
     * Listener that stores every event it is handed, in arrival order.
     */
    static class Recorder implements EventListener {
        final List<EventBase> events = new ArrayList<EventBase>();

        @Override
        public void onEvent(Context context, EventBase event) {
            events.add(event);
        }
    }

    private final Recorder online = new Recorder();
    private final Recorder offline = new Recorder();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ViewUtils.unregisterEventListener(online);
        ViewUtils.unregisterEventListener(offline);
    }

    @Test
    public void postedEventReachesOnlyListenersOfItsType() {
        ViewUtils.registerEventListener(context, online, new Event.Filter(EventType.CM_ONLINE));
        ViewUtils.registerEventListener(context, offline, new Event.Filter(EventType.CM_OFFLINE));

        // Posting from the test thread delivers at once; the assertions below run without idling
        // the looper.
        EventBus.getInstance().post(new Event(EventType.CM_ONLINE).putInt("code", 7));

        assertEquals(1, online.events.size());
        assertEquals(EventType.CM_ONLINE, EventType.fromEvent(online.events.get(0)));
        // The second argument is the default returned for a missing key, so reading 7 shows the
        // extra came through.
        assertEquals(7, online.events.get(0).getInt("code", 0));
        assertTrue(offline.events.isEmpty());

        // Once unregistered, the listener hears nothing more.
        ViewUtils.unregisterEventListener(online);
        EventBus.getInstance().post(new Event(EventType.CM_ONLINE));
        assertEquals(1, online.events.size());
    }

    @Test
    public void eventPostedOffTheMainThreadArrivesOnTheMainLooper() throws Exception {
        ViewUtils.registerEventListener(context, online, new Event.Filter(EventType.CM_ONLINE));
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                // As ResponseParser does: a parse that raised nothing enqueues null.
                EventQueue queue = new EventQueue();
                // The trailing null models a parse that raised nothing; the listener still ends up
                // with exactly one event.
                queue.enqueueAll(java.util.Arrays.asList(new Event(EventType.CM_ONLINE), null));
                queue.flush();
            }
        });
        poster.start();
        poster.join();
        // The poster thread has finished, yet nothing has been delivered: the event waits on the
        // main looper until it is idled.
        assertTrue(online.events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, online.events.size());
    }

    @Test
    public void actionFilterMatchesItsActionOnly() {
        Action.Filter filter = new Action.Filter(ActionType.CM_REQUEST);
        assertTrue(filter.matchAction(new Action(ActionType.CM_REQUEST).action));
        assertTrue(!filter.matchAction(new Action(ActionType.CM_SUBMIT).action));

        ViewUtils.registerEventListener(context, online, filter);
        EventBus.getInstance().post(new Action(ActionType.CM_SUBMIT));
        // withString and putBoolean chain, so the extras are attached in one expression; the
        // filter lets this action through and drops the CM_SUBMIT one.
        EventBus.getInstance().post(new Action(ActionType.CM_REQUEST).withString("request", "fester.ui.get").putBoolean("signed", true));

        assertEquals(1, online.events.size());
        EventBase action = online.events.get(0);
        assertEquals(ActionType.CM_REQUEST, ActionType.of(action));
        assertEquals("fester.ui.get", action.getString("request"));
        assertTrue(action.getBoolean("signed"));
        // An action is not an event type, so fromEvent finds no EventType for it and returns null.
        assertNull(EventType.fromEvent(action));
    }

    @Test
    public void systemBroadcastRegisteredThroughViewUtilsReachesItsListener() {
        // With a plain IntentFilter the listener hears context broadcasts, whose action and extras
        // reach onEvent as an EventBase.
        ViewUtils.registerEventListener(context, online, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Broadcasts are delivered through the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, online.events.size());
        assertEquals(BluetoothAdapter.ACTION_STATE_CHANGED, online.events.get(0).action);
        assertEquals(BluetoothAdapter.STATE_ON, online.events.get(0).getInt(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));

        // Unregistering also removes the receiver from the context.
        ViewUtils.unregisterEventListener(online);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, online.events.size());
    }
}

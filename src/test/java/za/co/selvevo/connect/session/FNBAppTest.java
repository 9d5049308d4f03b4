/*
 * Checks FNBApp's start-up under Robolectric. The dialer activity is disabled, and the online and
 * latency fields follow CM_ONLINE, PHONE_QUALITY and CM_DISCONNECTED events posted on the bus. The
 * second test pushes the ticker past its idle timeout and checks that a CM_LOGGEDOFF event is
 * posted and the CM service is stopped.
 */
package za.co.selvevo.connect.session;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.itt.gui.DialerActivity;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FNBAppTest {

    @Test
    public void bootstrapHidesDialerAndFollowsSessionEvents() {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, DialerActivity.class)));
        assertFalse(app.online);
        EventBus.getInstance().post(new Event(EventType.CM_ONLINE));
        assertTrue(app.online);
        EventBus.getInstance().post(new Event(EventType.PHONE_QUALITY).putInt("latency", 42));
        assertEquals(42, app.latency);
        EventBus.getInstance().post(new Event(EventType.CM_DISCONNECTED));
        assertFalse(app.online);
    }

    @Test
    public void idleTimeoutLogsOffAndStopsConnection() {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda set a flag the test can read afterwards.
        boolean[] loggedOff = new boolean[1];
        ViewUtils.registerEventListener(app, (context, event) -> loggedOff[0] = true, new Event.Filter(EventType.CM_LOGGEDOFF));
        // Backdates the last activity to one millisecond past the timeout, so the very next tick
        // finds the session idle.
        app.ticker.lastActivityMillis = System.currentTimeMillis() - app.ticker.timeoutMillis - 1;
        app.ticker.tick();
        assertTrue(loggedOff[0]);
        java.util.List<String> stopped = new java.util.ArrayList<>();
        // Drains every stopped-service intent the shadow recorded; CM must be among them, whatever
        // else was stopped.
        for (android.content.Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(CM.class.getName()));
    }
}

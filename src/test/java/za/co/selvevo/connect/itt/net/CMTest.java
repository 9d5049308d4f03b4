/*
 * Starts the bank-server replacement once for the class and runs CM as a Robolectric service.
 * Chosen event types are recorded into a shared list, while assertions read the server's request
 * log. connect sets the GOMEZ_ADDRESS preference, registers the recorder and starts CM with
 * command 1550. connected also waits until ui.start is cached, and event idles the looper until a
 * type shows up. After each test the recorder is unregistered and any live service is destroyed.
 * The drop test swaps in a new server, and stopServer closes that one.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.Parent;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static za.co.selvevo.connect.itt.net.BankServerRun.waitFor;

/** CM through registration and tunnel against the bank-server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowXmlParse.class)
public class CMTest {

    /**
     * Shared by every test and reassigned by the reconnect test, so stopServer closes whichever
     * instance is current at the end.
     */
    static BankServerRun server;

    final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lets event and the waitFor conditions stream over the list while listener
     * callbacks add to it.
     */
    final List<EventBase> events = new CopyOnWriteArrayList<>();
    final EventListener recorder = (Context context, EventBase event) -> events.add(event);
    /**
     * Null once a test has destroyed the service itself, so stopService skips it.
     */
    ServiceController<CM> cm;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BankServerRun("src/test/resources/screens");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stopService() {
        ViewUtils.unregisterEventListener(recorder);
        if (cm != null) {
            cm.destroy();
        }
    }

    /** Starts CM the way StartTemplateTask does (command 1550, ui.start) with GOMEZ_ADDRESS set to host. */
    private void connect(String host, EventType... recorded) {
        // commit() writes the host before returning, so it is in place before the service is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GOMEZ_ADDRESS", host).commit();
        for (EventType type : recorded) {
            ViewUtils.registerEventListener(app, recorder, new Event.Filter(type));
        }
        cm = Robolectric.buildService(CM.class, new Intent(app, CM.class).putExtra("command", 1550)
                .putExtra("uiid", "ui.start")).create().startCommand(0, 1);
    }

    /**
     * Waits up to ms for the type, then returns the first recorded event of it, or null. With ms
     * 0, waitFor returns at once without idling, so only events already recorded count.
     */
    private EventBase event(EventType type, long ms) {
        waitFor(() -> events.stream().anyMatch(e -> EventType.fromEvent(e) == type), ms);
        return events.stream().filter(e -> EventType.fromEvent(e) == type).findFirst().orElse(null);
    }

    private void connected() {
        connect("127.0.0.1");
        // The server log is the failure message, so a timeout shows what the server actually
        // received.
        assertTrue(server.log.toString(), waitFor(() -> app.cache.hasTemplate("ui.start"), 20000));
    }

    @Test
    public void startRegistersOpensTunnelAndCachesFirstScreen() {
        // The server and its log last across tests, so the length is noted first and only lines
        // added by this start are checked.
        int before = server.log.size();
        connect("127.0.0.1", EventType.CM_CONNECTING, EventType.UIM_UPDATED);
        assertNotNull(server.log.toString(), event(EventType.UIM_UPDATED, 20000));
        List<String> lines = server.log.subList(before, server.log.size());
        // Registration must come first, followed by the tunnel request for the ui.start key.
        assertTrue(lines.get(0).startsWith("registration <request type=\"fester.connection.details\""));
        assertTrue(lines.get(1).startsWith("tunnel <request type=\"fester.ui.get\""));
        assertTrue(lines.get(1).contains("<key id=\"ui.start\""));
        assertNotNull(events.toString(), event(EventType.CM_CONNECTING, 0));
        assertEquals("ui.templates.services.view", app.cache.getTemplate("ui.start", "").template);
    }

    @Test
    public void formSubmitReachesServer() {
        connected();
        FNBApp.submitKeyForms("transfer.submit", new Key("transfer"), new Parent("ui.start"),
                new Form("amount", "100"), new Form("to", "savings"));
        String line = server.await("tunnel <request type=\"transfer.submit\"", 10000);
        // Accepts the form element whether or not there is a space before the closing />.
        assertTrue(line, line.contains("<form key=\"amount\" value=\"100\" />") || line.contains("<form key=\"amount\" value=\"100\"/>"));
        assertTrue(line.contains("key=\"to\" value=\"savings\""));
    }

    @Test
    public void serverMessagesAreApplied() {
        connected();
        ViewUtils.registerEventListener(app, recorder, new Event.Filter(EventType.DM_UPDATED));
        FNBApp.sendRequest("account", "data.accounts", new Parent("home"));
        EventBase updated = event(EventType.DM_UPDATED, 10000);
        assertNotNull(updated);
        assertEquals("account", updated.getStringArray("keys")[0]);
        assertEquals(1, app.dataStore.groups.get("account").entriesByParent.get("home").size());
        assertEquals("60000", app.cache.getSettingValue("comms.idle.timeout"));
        assertEquals(8, new java.io.File(app.getFilesDir(), "images/logo").length());
    }

    @Test
    public void errorReplyRaisesDataError() {
        connected();
        ViewUtils.registerEventListener(app, recorder, new Event.Filter(EventType.DM_ERROR));
        FNBApp.sendRequest(null, "error.request", new Parent("home"));
        EventBase error = event(EventType.DM_ERROR, 10000);
        assertNotNull(error);
        assertEquals(12, error.getInt("code", 0));
        assertEquals("Insufficient funds", error.getString("message"));
    }

    @Test
    public void stopSendsLogoff() {
        connected();
        // Destroying here and setting cm to null keeps stopService from destroying the service a
        // second time.
        cm.destroy();
        cm = null;
        assertNotNull(server.await("tunnel <request type=\"fester.auth.logoff\"", 10000));
    }

    @Test
    public void pingsKeepTheLinkAndDropReconnectsWithResume() throws Exception {
        connected();
        ViewUtils.registerEventListener(app, recorder, new Event.Filter(EventType.CM_ERROR));
        assertNotNull(server.await("tunnel <event type=\"ping\"", 15000));
        // Closing the server drops the link, and CM_ERROR is expected to carry code 999.
        server.close();
        EventBase error = event(EventType.CM_ERROR, 10000);
        assertEquals(999, error.getInt("code", 0));
        // A new server on the same folder. Reconnection is expected to ask for ui.resume with a
        // resumekey within 40 seconds.
        server = new BankServerRun("src/test/resources/screens");
        String resume = server.await("<key id=\"ui.resume\"", 40000);
        assertNotNull(events + " " + server.log, resume);
        assertTrue(resume.contains("<resumekey key="));
    }

    @Test
    public void unreachableRegistrationHostFails() {
        connect("127.0.0.2", EventType.CM_FAILED);
        EventBase failed = event(EventType.CM_FAILED, 30000);
        assertNotNull(failed);
        assertEquals(CM.cmHtml, failed.getString("html"));
    }
}

/*
 * Tests the watch link under Robolectric using Wearable's connected-node list and sent-message
 * list. The first test feeds a type 3 watch message into IncomingWearService and checks it becomes
 * a CM_REQUEST action. It then passes server responses through RequestManager and checks that
 * OutgoingWearService sends the watch screens back to the same node. The second runs CM against a
 * local BankServerRun and checks that a custom watch request reaches the server with the current
 * screen. The third checks WatchDevice XML when device_info gives only a platform.
 */
package za.co.selvevo.connect.itt.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.xmlpull.v1.XmlSerializer;

import fnb.device2.DeviceInfo2;
import fnb.json.JsonHelper;
import za.co.selvevo.connect.itt.entity.Key;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.net.BankServerRun;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.net.ShadowXmlParse;
import za.co.selvevo.connect.itt.net.packets.RequestManager;
import za.co.selvevo.connect.session.FNBApp;

@RunWith(RobolectricTestRunner.class)
public class WatchMessageTest {

    @Test
    public void watchAsksForScreenAndGetsItBack() {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The installed Play services package, an enabled Bluetooth adapter and the connected node
        // watch1 make up the environment the wear services see.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Wearable.NodeApi.connectedNodes.add(new Node() {
            public String getId() { return "watch1"; }
            public String getDisplayName() { return "Watch"; }
        });
        // CM_ONLINE is posted before the watch request arrives; the app's online flag follows this
        // event.
        EventBus.getInstance().post(new Event(EventType.CM_ONLINE));
        final List<EventBase> requests = new ArrayList<EventBase>();
        ViewUtils.registerEventListener(app, new EventListener() {
            @Override
            public void onEvent(Context context, EventBase event) {
                requests.add(event);
            }
        }, new Action.Filter(ActionType.CM_REQUEST));
        DataMap request = new DataMap();
        // The value is JSON naming the request type, screen id and parent; message_id m7 must come
        // back in the reply.
        request.putInt("type", 3);
        request.putString("message_id", "m7");
        request.putString("value", "{\"@type\":\"fester.ui.get\",\"@uiid\":\"ui.balance\",\"@parent\":\"acc1\"}");
        request.putString("device_info", "{}");
        final byte[] data = request.toByteArray();
        // The service is built and onMessageReceived called directly, with a MessageEvent that
        // supplies only the source node and the data bytes.
        Robolectric.buildService(IncomingWearService.class).create().get().onMessageReceived(new MessageEvent() {
            public String getSourceNodeId() { return "watch1"; }
            public byte[] getData() { return data; }
        });
        assertEquals("fester.ui.get", requests.get(0).getString("request"));
        assertTrue(requests.get(0).getBoolean("watchrequest"));
        // The key parcelable carries the uiid taken from the watch's JSON.
        assertEquals("ui.balance", ((Key) requests.get(0).getParcelable("key")).id);

        // The server's screen for the watch goes back with the request's message id.
        new RequestManager(app).handleResponse("<response id=\"1\" type=\"fester.ui.get\" code=\"0\">"
                + "<ui id=\"ui.balance\" template=\"t\" watchui=\"true\"/></response>");
        // The response's ui has watchui true; the looper is idled so queued work lands before
        // onHandleIntent runs with an empty intent, so what it sends comes from state, not from
        // that intent.
        OutgoingWearService out = Robolectric.buildIntentService(OutgoingWearService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        out.onHandleIntent(new Intent());
        // The newest entry in the sent list is the answer under test.
        MessageApi.Message last = Wearable.MessageApi.sent.get(Wearable.MessageApi.sent.size() - 1);
        assertEquals("watch1", last.nodeId);
        DataMap answer = DataMap.fromByteArray(last.data);
        assertEquals("m7", answer.getString("message_id"));
        // In the answer's JSON value the ui's id attribute appears as @id.
        assertTrue(answer.getString("value").contains("\"@id\":\"ui.balance\""));

        // A screen for the watch that comes in a server update goes to the watch too.
        new RequestManager(app).handleResponse("<update><ui id=\"ui.news\" template=\"t\" watchui=\"true\"/></update>");
        // This screen came in an update with no message id, so only the screen id in the value is
        // checked.
        out.onHandleIntent(new Intent());
        last = Wearable.MessageApi.sent.get(Wearable.MessageApi.sent.size() - 1);
        assertTrue(DataMap.fromByteArray(last.data).getString("value").contains("\"@id\":\"ui.news\""));
    }

    /**
     * Conscrypt is off and XML parsing goes through ShadowXmlParse for this test, which talks to a
     * real server on 127.0.0.1.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @Config(shadows = ShadowXmlParse.class)
    public void customRequestAfterAWatchScreenReachesTheServer() throws Exception {
        FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        Path screens = Files.createTempDirectory("watch");
        // The server serves screens from this folder, and ui.start is the only one in it.
        Files.writeString(screens.resolve("ui.start.xml"), "<ui id=\"ui.start\" template=\"t\"/>");
        BankServerRun server = new BankServerRun(screens.toString());
        // Points the app's GOMEZ_ADDRESS preference at the local server before CM starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GOMEZ_ADDRESS", "127.0.0.1").commit();
        // Command 1550 with uiid ui.start is sent to CM through its start intent; the test then
        // waits for that screen to become current.
        ServiceController<CM> cm = Robolectric.buildService(CM.class, new Intent(app, CM.class).putExtra("command", 1550)
                .putExtra("uiid", "ui.start")).create().startCommand(0, 1);
        try {
            // Waits up to 20 s for wearSync to record ui.start as the current screen, with the
            // server log as the failure message.
            assertTrue(server.log.toString(), BankServerRun.waitFor(() -> "ui.start".equals(app.wearSync.currentUiid), 20000));
            DataMap request = new DataMap();
            // Type 17 carries a custom request whose value names its own type, watch.balance.
            request.putInt("type", 17);
            request.putString("value", "{\"@type\":\"watch.balance\"}");
            request.putString("device_info", "{}");
            final byte[] data = request.toByteArray();
            Robolectric.buildService(IncomingWearService.class).create().get().onMessageReceived(new MessageEvent() {
                public String getSourceNodeId() { return "watch1"; }
                public byte[] getData() { return data; }
            });
            // Waits up to 10 s for the server to log this request tunnelled under its type; the
            // line must also mark it as a watch request and name the current screen.
            String line = server.await("tunnel <request type=\"watch.balance\"", 10000);
            assertTrue(server.log.toString(), line != null && line.contains("watchrequest") && line.contains("\"ui.start\""));
        } finally {
            // CM stops before the server, and the file is deleted before its folder, since a
            // folder must be empty to delete.
            cm.destroy();
            server.close();
            Files.delete(screens.resolve("ui.start.xml"));
            Files.delete(screens);
        }
    }

    @Test
    public void watchDeviceWithOnlyAPlatformStillWritesItsElement() throws Exception {
        // A watch's device_info as the message handler reads it, giving no device, os or resolution.
        WatchDevice device = new WatchDevice();
        // Only @platform is given, so device, os and resolution stay unset.
        device.updateFrom(new JsonHelper().fromJson("{\"@platform\":\"Wear OS\"}", DeviceInfo2.class));
        StringWriter out = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out);
        device.writeXml(xml);
        // endDocument flushes the serializer's output into the StringWriter before it is read.
        xml.endDocument();
        String written = out.toString();
        // Unset fields are written as empty attributes, in exactly this order after the platform.
        assertTrue(written, written.contains("platform=\"Wear OS\" device=\"\" os=\"\" resolution=\"\""));
    }
}

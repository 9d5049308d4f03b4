/*
 * Drives the app's geofence and beacon handling under Robolectric shadows. Commands go in through
 * FNBApp.dispatchAction, and the tests then read back the stored fences, the geofencing request
 * ids, the services started and the actions posted for CM. listen collects one action type, and
 * attrs builds attribute maps from key/value pairs. Geofences register only after a CM_RECEIVED
 * event and a looper idle. Beacon monitoring depends on Bluetooth LE being reported as a feature
 * and on the adapter's enabled state.
 */
package za.co.selvevo.connect.itt.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.radiusnetworks.ibeacon.b;
import com.radiusnetworks.ibeacon.d;

import za.co.selvevo.connect.itt.cache.elements.GenericElement;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

@RunWith(RobolectricTestRunner.class)
public class LocationCommandsTest {

    /**
     * Robolectric's application, cast to FNBApp, so the tests rely on the runner creating the app
     * class.
     */
    private final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();

    /**
     * Returns a list that fills as matching actions are delivered, so callers register before
     * triggering and read the list after the looper runs.
     */
    private List<EventBase> listen(ActionType type) {
        final List<EventBase> events = new ArrayList<EventBase>();
        ViewUtils.registerEventListener(app, new EventListener() {
            @Override
            public void onEvent(Context context, EventBase event) {
                events.add(event);
            }
        }, new Action.Filter(type));
        return events;
    }

    /**
     * Reads arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    private static Map<String, String> attrs(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void serverGeofenceIsStoredRegisteredAndTriggersTransitionService() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The expiry lies 3,600,000 ms, one hour, past now, so the fence stays unexpired for the
        // test.
        String expiry = String.valueOf(System.currentTimeMillis() + 3600000L);
        // The app's own Geofence entity is written out in full because the imported Geofence is
        // the Play services one, used for its transition constants.
        app.dispatchAction(za.co.selvevo.connect.itt.entity.Geofence.fromMap(attrs("id", "f1", "parent", "p1",
                "type", "fester.geo", "latitude", "-26.1", "longitude", "28.05", "radius", "100", "trigger", "ENTER",
                "android_notification_responsiveness", "0", "expiry_date_time", expiry, "dwell_time", "0")));
        // A separate GeofenceLoader reads f1 back, so the dispatched fence was stored where a new
        // loader finds it.
        assertEquals("f1", new GeofenceLoader(app).loadGeofences().get(0).id);

        // The sync waits for the next server message.
        EventBus.getInstance().post(new Event(EventType.CM_RECEIVED));
        // Idling runs the work queued by the CM_RECEIVED post, and only after that does f1 appear
        // among the request ids.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("f1"), LocationServices.GeofencingApi.getRequestIds());

        // After a restart, the cached fence stays registered when a new one syncs.
        GeofenceManager restarted = new GeofenceManager(app);
        restarted.handleCommand(za.co.selvevo.connect.itt.entity.Geofence.fromMap(attrs("id", "f2", "parent", "p1",
                "type", "fester.geo", "latitude", "-26.2", "longitude", "28.05", "radius", "100", "trigger", "ENTER",
                "android_notification_responsiveness", "0", "expiry_date_time", expiry, "dwell_time", "0")));
        restarted.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("f1", "f2"), LocationServices.GeofencingApi.getRequestIds());

        // The point is f1's exact centre. It is about 11 km from f2, since 0.1 degree of latitude
        // is roughly 11.1 km, far beyond the 100 m radius, so only f1 is expected to trigger.
        Location inside = new Location("gps");
        inside.setLatitude(-26.1);
        inside.setLongitude(28.05);
        LocationServices.GeofencingApi.onLocation(inside);
        // The transition comes as an intent started for TransitionsIntentService, and
        // GeofencingEvent.fromIntent decodes it.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(TransitionsIntentService.class.getName(), sent.getComponent().getClassName());
        GeofencingEvent event = GeofencingEvent.fromIntent(sent);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, event.getGeofenceTransition());
        assertEquals("f1", event.getTriggeringGeofences().get(0).getRequestId());

        // Online, the service hands the trigger to CM.
        app.online = true;
        List<EventBase> triggers = listen(ActionType.CM_GEOFENCE_TRIGGER);
        // The service is built around the same intent and onHandleIntent is called directly on the
        // test thread.
        Robolectric.buildIntentService(TransitionsIntentService.class, sent).create().get().onHandleIntent(sent);
        // type and parent come from the stored fence f1, and event comes from its ENTER trigger.
        assertEquals("fester.geo", triggers.get(0).getString("type"));
        assertEquals("ENTER", triggers.get(0).getString("event"));
        assertEquals("p1", triggers.get(0).getString("parent"));
    }

    @Test
    public void beaconFenceWaitsForBluetoothThenStartsMonitoring() {
        // Bluetooth LE is reported as present while the adapter is off, so only the adapter state
        // holds monitoring back.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        String expiry = String.valueOf(System.currentTimeMillis() + 3600000L);
        app.dispatchAction(new GenericElement("beaconfence", attrs("id", "b1", "uuid",
                "f7826da6-4fa2-4e98-8024-bc5b71e0893e", "major", "1", "minor", "2", "trigger", "ENTER",
                "type", "fester.beacon", "parent", "p1", "expiry_date_time", expiry)));
        // Stopped adapter: the fence is kept, no monitoring starts.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The STATE_ON broadcast, delivered when the looper idles, is what starts MonitorService
        // for the kept fence. The fence id travels as the beaconId extra.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        assertEquals("b1", started.getStringExtra("beaconId"));
    }

    @Test
    public void beaconSightingsSendBeaconTriggers() {
        app.online = true;
        // AsyncTask work runs inline on the calling thread, so background steps finish within the
        // looper idles that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        List<EventBase> triggers = listen(ActionType.CM_BEACON_TRIGGER);
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        String expiry = String.valueOf(System.currentTimeMillis() + 3600000L);
        // The fence names major 1 and no minor. The range below names minor 2 and no major, with a
        // 0.5 m radius and an EXIT trigger.
        app.dispatchAction(new GenericElement("beaconfence", attrs("id", "door", "uuid", uuid, "major", "1",
                "trigger", "ENTER", "type", "fester.door", "parent", "p1", "expiry_date_time", expiry)));
        app.dispatchAction(new GenericElement("beaconrange", attrs("id", "till", "uuid", uuid, "minor", "2",
                "radius", "0.5", "trigger", "EXIT", "type", "fester.till", "parent", "p2", "expiry_date_time", expiry)));
        // The two started intents are taken in dispatch order: the fence's goes to MonitorService
        // and the range's to RangeService.
        Robolectric.buildService(MonitorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(RangeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("till", "door"), d.a(app).activeRegions());

        // One beacon about 1 m away: inside the fence's region, outside the 0.5 m range.
        d.a(app).onScan(Arrays.asList(new b(uuid, 1, 2, -59, -59)));
        shadowOf(Looper.getMainLooper()).idle();
        // One sighting is expected to fire both entries: door for entering its region and till for
        // being outside its 0.5 m range.
        assertEquals(2, triggers.size());
        for (EventBase trigger : triggers) {
            // A field the entry never named comes back empty, so the fence gives ENTER|p1|1| and
            // the range gives EXIT|p2||2.
            String expected = "fester.door".equals(trigger.getString("type")) ? "ENTER|p1|1|" : "EXIT|p2||2";
            assertEquals(expected, trigger.getString("event") + "|" + trigger.getString("parent") + "|"
                    + trigger.getString("major") + "|" + trigger.getString("minor"));
            assertEquals(uuid, trigger.getString("uuid"));
        }
    }
}

package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.radiusnetworks.ibeacon.service.StartRMData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Radius Networks Android iBeacon library's IBeaconManager (shipped obfuscated as
 * com.radiusnetworks.ibeacon.d) together with its scanning service. bind connects the consumer and
 * gives the manager a Messenger c to the service; messages 2/3 start/stop ranging and 4/5
 * start/stop monitoring a region. The radio is not here: each scan cycle's sightings are handed to
 * onScan (by a test or a run), which reports them like the service does: every ranged region gets
 * its matching beacons, a monitored region is entered when a matching beacon is seen and exited
 * when a cycle sees none.
 */
public class d {

    static final int MSG_START_RANGING = 2;
    static final int MSG_STOP_RANGING = 3;
    static final int MSG_START_MONITORING = 4;
    static final int MSG_STOP_MONITORING = 5;

    private static d instance;

    /** Context. */
    public final Context a;
    /** Messenger to the scanning service, null while no consumer is bound. */
    public Messenger c;
    /** Regions the app monitors. */
    public final List<i> g = new ArrayList<i>();
    /** Regions the app ranges. */
    public final List<i> h = new ArrayList<i>();
    /** Background scan period and between-scan period (ms). */
    public long j = 10000L;
    public long k = 300000L;

    private boolean background;
    private g monitorNotifier;
    private h rangeNotifier;
    private final Set<c> consumers = new LinkedHashSet<c>();
    private final Map<String, i> monitoring = new LinkedHashMap<String, i>();
    private final Map<String, Boolean> inside = new LinkedHashMap<String, Boolean>();
    private final Map<String, i> ranging = new LinkedHashMap<String, i>();

    protected d(Context context) {
        this.a = context;
    }

    /** getInstanceForApplication */
    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d(context);
        }
        return instance;
    }

    /** isBound */
    public synchronized boolean c(c consumer) {
        return consumers.contains(consumer) && c != null;
    }

    /** getScanPeriod */
    public long e() {
        return background ? j : 1100L;
    }

    /** getBetweenScanPeriod */
    public long f() {
        return background ? k : 0L;
    }

    /** setBackgroundMode */
    public void a(c consumer, boolean backgroundMode) {
        this.background = backgroundMode;
    }

    /** setMonitorNotifier */
    public void a(g notifier) {
        this.monitorNotifier = notifier;
    }

    /** setRangeNotifier */
    public void a(h notifier) {
        this.rangeNotifier = notifier;
    }

    /** bind: connects the consumer and calls its onIBeaconServiceConnect on the main looper. */
    public synchronized void a(final c consumer) {
        if (c == null) {
            c = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onServiceMessage(msg);
                }
            });
        }
        if (consumers.add(consumer)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (c(consumer)) {
                        consumer.a();
                    }
                }
            });
        }
    }

    /** unBind: the service stops, with all its regions, once no consumer is left. */
    public synchronized void b(c consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            c = null;
            monitoring.clear();
            inside.clear();
            ranging.clear();
        }
    }

    private synchronized void onServiceMessage(Message msg) {
        i region = ((StartRMData) msg.obj).regionData.region;
        switch (msg.what) {
            case MSG_START_RANGING:
                ranging.put(region.d, region);
                break;
            case MSG_STOP_RANGING:
                ranging.remove(region.d);
                break;
            case MSG_START_MONITORING:
                monitoring.put(region.d, region);
                break;
            case MSG_STOP_MONITORING:
                monitoring.remove(region.d);
                inside.remove(region.d);
                break;
            default:
                break;
        }
    }

    /** Regions the scanning service now ranges and monitors (unique ids). */
    public synchronized List<String> activeRegions() {
        List<String> ids = new ArrayList<String>(ranging.keySet());
        ids.addAll(monitoring.keySet());
        return ids;
    }

    /** One scan cycle: the beacons the radio saw. */
    public void onScan(Collection<b> seen) {
        List<Runnable> calls = new ArrayList<Runnable>();
        synchronized (this) {
            for (final i region : ranging.values()) {
                final List<b> matching = new ArrayList<b>();
                for (b beacon : seen) {
                    if (region.a(beacon)) {
                        matching.add(beacon);
                    }
                }
                final h notifier = rangeNotifier;
                if (notifier != null) {
                    calls.add(new Runnable() {
                        public void run() {
                            notifier.a(matching, region);
                        }
                    });
                }
            }
            for (final i region : monitoring.values()) {
                boolean in = false;
                for (b beacon : seen) {
                    in |= region.a(beacon);
                }
                boolean was = Boolean.TRUE.equals(inside.put(region.d, in));
                final g notifier = monitorNotifier;
                if (notifier != null && in != was) {
                    final boolean entered = in;
                    calls.add(new Runnable() {
                        public void run() {
                            if (entered) {
                                notifier.a(region);
                            } else {
                                notifier.b(region);
                            }
                        }
                    });
                }
            }
        }
        for (Runnable call : calls) {
            call.run();
        }
    }
}

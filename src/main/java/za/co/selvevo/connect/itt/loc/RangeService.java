/*
 * Ranges beacons as a foreground service. Each range in the shared range store, reached through
 * the application object, is registered with the beacon manager as a region built from its uuid
 * and optional major and minor. It also gets an expiry task for its remaining time.
 * handleRangeUpdate turns a distance into ENTER or EXIT against the range's radius and notifies
 * only when that differs from the last state kept for the range id. Expiry unregisters the range,
 * deletes it from the store and stops the service when none remain.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;

import com.radiusnetworks.ibeacon.service.RegionData;
import com.radiusnetworks.ibeacon.service.StartRMData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.BeaconRange;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class RangeService extends BeaconService implements com.radiusnetworks.ibeacon.c {
  private static final String TAG = RangeService.class.getSimpleName();

  /**
   * Skips the range unless the manager exists, its c check passes and a uuid is set. A blank major
   * or minor goes in as null. A non-numeric one throws NumberFormatException, which the
   * RemoteException catch does not stop.
   */
  private void startRanging(BeaconRange beaconRange) {
    if (beaconManager != null && beaconManager.c(this)) {
      if (!ViewUtils.isBlankOrNull(beaconRange.uuid)) {
        Integer major = null;
        if (!ViewUtils.isBlankOrNull(beaconRange.major)) {
          major = Integer.valueOf(Integer.parseInt(beaconRange.major));
        }
        Integer minor = null;
        if (!ViewUtils.isBlankOrNull(beaconRange.minor)) {
          minor = Integer.valueOf(Integer.parseInt(beaconRange.minor));
        }
        // stopRanging repeats this constructor call, so both methods describe an equal region for
        // the same range.
        com.radiusnetworks.ibeacon.i region = new com.radiusnetworks.ibeacon.i(beaconRange.id, beaconRange.uuid, major, minor);
        try {
          com.radiusnetworks.ibeacon.d manager = beaconManager;
          // Beacon ranging needs API 18 or later
          if (Build.VERSION.SDK_INT >= 18) {
            // The RemoteException is caught below, so neither the record in h nor the expiry task
            // is added for this range.
            if (manager.c == null) {
              throw new RemoteException("The IBeaconManager is not bound to the service.  Call iBeaconManager.bind(IBeaconConsumer consumer) and wait for a callback to onIBeaconServiceConnect()");
            }
            // The message uses what 2 here and 3 in stopRanging; MonitorService uses 4 and 5.
            Message message = Message.obtain(null, 2, 0, 0);
            message.obj = new StartRMData(new RegionData(region), manager.a.getPackageName(), manager.e(), manager.f());
            manager.c.send(message);
            // h is locked both here and in stopRanging, so this add cannot interleave with the
            // scan and removal there.
            synchronized (manager.h) {
              manager.h.add((com.radiusnetworks.ibeacon.i) region.clone());
            }
          }
          // An expiryDateTime 30000 ms ahead gives a 30000 ms delay. An expiry 5000 ms in the past
          // gives -5000, which is clamped to 0 so the task runs as soon as the timer thread
          // reaches it. Below API 18 the task is still scheduled.
          long delay = Long.parseLong(beaconRange.expiryDateTime) - System.currentTimeMillis();
          if (delay < 0) {
            delay = 0;
          }
          // The task is keyed by range id so that expireRange can cancel it through cancelTask.
          scheduleTask(beaconRange.id, delay, new RangeExpiryTask(this, beaconRange));
        } catch (RemoteException re) {}
      }
    }
  }

  // Drops an expired range and stops the service once none are left
  static void expireRange(RangeService service, BeaconRange beaconRange) {
    // Cancelling first keeps a pending task for this id from firing after the range is gone.
    service.cancelTask(beaconRange.id);
    service.stopRanging(beaconRange);
    ((FNBApp) service.getApplicationContext()).fenceManager.beaconRangeManager.rangeStore.removeRange(beaconRange.id);
    // The map is read after the removal, so the service stops only when this was the last range; a
    // null map leaves it running.
    HashMap<String, BeaconRange> ranges = service.getRanges();
    if (ranges != null && ranges.isEmpty()) {
      service.stopService(new Intent(service.getApplicationContext(), RangeService.class));
    }
  }

  /**
   * Returns the live map of the shared store, not a copy, so each iteration here sees additions
   * and removals made elsewhere between calls.
   */
  final HashMap<String, BeaconRange> getRanges() {
    return ((FNBApp) getApplicationContext()).fenceManager.beaconRangeManager.rangeStore.ranges;
  }

  private BeaconRange getRange(final String beaconId) {
    return ((FNBApp) getApplicationContext()).fenceManager.beaconRangeManager.rangeStore.ranges.get(beaconId);
  }

  /**
   * Undoes startRanging for one range by rebuilding the same region. It schedules nothing and
   * leaves the expiry task alone.
   */
  private void stopRanging(BeaconRange beaconRange) {
    if (beaconManager != null && beaconManager.c(this)) {
      if (!ViewUtils.isBlankOrNull(beaconRange.uuid)) {
        Integer major = null;
        if (!ViewUtils.isBlankOrNull(beaconRange.major)) {
          major = Integer.valueOf(Integer.parseInt(beaconRange.major));
        }
        Integer minor = null;
        if (!ViewUtils.isBlankOrNull(beaconRange.minor)) {
          minor = Integer.valueOf(Integer.parseInt(beaconRange.minor));
        }
        com.radiusnetworks.ibeacon.i region = new com.radiusnetworks.ibeacon.i(beaconRange.id, beaconRange.uuid, major, minor);
        try {
          com.radiusnetworks.ibeacon.d manager = beaconManager;
          if (Build.VERSION.SDK_INT >= 18) {
            if (manager.c == null) {
              throw new RemoteException("The IBeaconManager is not bound to the service.  Call iBeaconManager.bind(IBeaconConsumer consumer) and wait for a callback to onIBeaconServiceConnect()");
            }
            Message message = Message.obtain(null, 3, 0, 0);
            message.obj = new StartRMData(new RegionData(region), manager.a.getPackageName(), manager.e(), manager.f());
            manager.c.send(message);
            synchronized (manager.h) {
              // Remove the last ranged region with the same unique id
              Iterator<com.radiusnetworks.ibeacon.i> iterator = manager.h.iterator();
              com.radiusnetworks.ibeacon.i match = null;
              // Without a break the last matching entry wins, so one call removes at most one
              // record even when duplicates exist.
              while (iterator.hasNext()) {
                com.radiusnetworks.ibeacon.i candidate = iterator.next();
                if (region.d.equals(candidate.d)) {
                  match = candidate;
                }
              }
              manager.h.remove(match);
            }
          }
        } catch (RemoteException re) {}
      }
    }
  }

  /**
   * Covers only ranges still in the shared store; a range already dropped from it is not
   * unregistered here.
   */
  private void stopAllRanging() {
    HashMap<String, BeaconRange> ranges = getRanges();
    if (ranges != null) {
      for (Map.Entry<String, BeaconRange> range : ranges.entrySet()) {
        stopRanging(range.getValue());
      }
    }
  }

  /**
   * Passes this service and true to the manager's a, sets j and k to 1000 and installs a
   * RangeCallback for this service. It then unregisters and re-registers every stored range. The
   * stop pass clears a previous record per range, so a repeated call does not double them.
   */
  @Override
  public final void a() {
    beaconManager.a(this, true);
    beaconManager.j = 1000L;
    beaconManager.k = 1000L;
    beaconManager.a(new RangeCallback(this));
    stopAllRanging();
    HashMap<String, BeaconRange> ranges = getRanges();
    if (ranges != null) {
      for (Map.Entry<String, BeaconRange> range : ranges.entrySet()) {
        startRanging(range.getValue());
      }
    }
  }

  /**
   * Ranges whose id is not in the store are ignored. Because distances keep arriving while
   * ranging, only the first state and each change reach notifyTransition. For example, distances
   * 1.8, 2.0 and 3.0 against a radius of 2.5 notify ENTER and then EXIT.
   */
  public final void handleRangeUpdate(com.radiusnetworks.ibeacon.i region, double distance) {
    BeaconRange requestMonitoredFence = getRange(region.d);
    if (requestMonitoredFence != null) {
      FenceTransition state = FenceTransition.EXIT;
      // A distance at or under the radius counts as inside: with radius "2.5", 1.8 and 2.5 give
      // ENTER and 3.0 gives EXIT. A radius that is not a number throws NumberFormatException.
      double cordonLimit = Double.parseDouble(requestMonitoredFence.radius);
      if (cordonLimit >= distance) {
        state = FenceTransition.ENTER;
      }
      // The state is recorded even when notifyTransition drops it for not matching the range's
      // trigger.
      FenceTransition lastRegionState = regionStates.get(requestMonitoredFence.id);
      if (lastRegionState != null) {
        if (state != lastRegionState) {
          // The arguments are positional: trigger is the filter text, and type, parent, uuid,
          // major and minor go on to the trigger task.
          notifyTransition(state, requestMonitoredFence.trigger, requestMonitoredFence.type, requestMonitoredFence.parent, requestMonitoredFence.uuid, requestMonitoredFence.major, requestMonitoredFence.minor);
          regionStates.put(requestMonitoredFence.id, state);
        }
      } else {
        notifyTransition(state, requestMonitoredFence.trigger, requestMonitoredFence.type, requestMonitoredFence.parent, requestMonitoredFence.uuid, requestMonitoredFence.major, requestMonitoredFence.minor);
        regionStates.put(requestMonitoredFence.id, state);
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (beaconManager != null) {
      beaconManager.a((com.radiusnetworks.ibeacon.c) this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // super.onDestroy has already cancelled the timer, so no expiry task starts while the ranges
    // are unregistered.
    stopAllRanging();
    beaconManager.b(this);
    // From here on, startRanging, stopRanging and onUnbind return early at their null checks.
    beaconManager = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // Missing or blank extras become empty strings.
      String beaconId = "";
      if (!ViewUtils.isBlankOrNull(intent.getStringExtra("beaconId"))) {
        beaconId = intent.getStringExtra("beaconId");
      }
      String messageTitle = "";
      if (!ViewUtils.isBlankOrNull(intent.getStringExtra("notificationTitle"))) {
        messageTitle = intent.getStringExtra("notificationTitle");
      }
      String messageText = "";
      if (!ViewUtils.isBlankOrNull(intent.getStringExtra("notificationText"))) {
        messageText = intent.getStringExtra("notificationText");
      }
      // Id 9998 differs from MonitorService's 9999, so each service keeps its own notification. It
      // is posted on every start, even if the id matches no stored range.
      startForegroundNotification(9998, messageTitle, messageText);
      BeaconRange beaconRange = getRange(beaconId);
      if (beaconRange != null) {
        // Stopping before starting keeps a repeated start for the same range from leaving two
        // records in h.
        stopRanging(beaconRange);
        startRanging(beaconRange);
      }
      // With START_STICKY a killed service is recreated with a null intent, which takes the
      // START_NOT_STICKY path.
      return START_STICKY;
    }
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // This is skipped once onDestroy has set the manager to null.
    if (beaconManager != null) {
      beaconManager.b(this);
    }
    return super.onUnbind(intent);
  }
}

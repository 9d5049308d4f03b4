/*
 * Monitors beacon fences as a foreground service. Each fence in the shared cache, reached through
 * the application object, becomes a region built from its uuid and optional major and minor. The
 * region is registered with the beacon manager, and an expiry task is scheduled for the time left
 * until its expiryDateTime. handleRegionState compares each reported state with the last one kept
 * per fence id and notifies only changes. Expiry cancels the task, unregisters the region, deletes
 * the fence and stops the service once none are left.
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
import za.co.selvevo.connect.itt.entity.BeaconFence;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class MonitorService extends BeaconService implements com.radiusnetworks.ibeacon.c {
  private static final String TAG = MonitorService.class.getSimpleName();

  /**
   * Does nothing unless the manager exists, its c check passes for this service and the fence has
   * a uuid. A blank major or minor is passed as null. A non-numeric one throws
   * NumberFormatException, which the RemoteException catch does not stop.
   */
  private void startMonitoring(BeaconFence beaconFence) {
    if (beaconManager != null && beaconManager.c(this)) {
      if (!ViewUtils.isBlankOrNull(beaconFence.uuid)) {
        Integer major = null;
        if (!ViewUtils.isBlankOrNull(beaconFence.major)) {
          major = Integer.valueOf(Integer.parseInt(beaconFence.major));
        }
        Integer minor = null;
        if (!ViewUtils.isBlankOrNull(beaconFence.minor)) {
          minor = Integer.valueOf(Integer.parseInt(beaconFence.minor));
        }
        // stopMonitoring rebuilds the region with the same four arguments, so both methods
        // describe an equal region for one fence.
        com.radiusnetworks.ibeacon.i region = new com.radiusnetworks.ibeacon.i(beaconFence.id, beaconFence.uuid, major, minor);
        try {
          com.radiusnetworks.ibeacon.d manager = beaconManager;
          // Beacon monitoring needs API 18 or later
          if (Build.VERSION.SDK_INT >= 18) {
            // The thrown RemoteException is caught at the end of the method, so neither the region
            // record nor the expiry task is added for this fence.
            if (manager.c == null) {
              throw new RemoteException("The IBeaconManager is not bound to the service.  Call iBeaconManager.bind(IBeaconConsumer consumer) and wait for a callback to onIBeaconServiceConnect()");
            }
            // The message uses what 4 here and 5 in stopMonitoring; RangeService uses 2 and 3.
            Message message = Message.obtain(null, 4, 0, 0);
            message.obj = new StartRMData(new RegionData(region), manager.a.getPackageName(), manager.e(), manager.f());
            manager.c.send(message);
            // stopMonitoring takes the same lock, so this add cannot interleave with its scan and
            // removal.
            synchronized (manager.g) {
              manager.g.add((com.radiusnetworks.ibeacon.i) region.clone());
            }
          }
          // Time left until expiry: an expiryDateTime 60000 ms after now gives a 60000 ms delay. A
          // time 5000 ms in the past gives -5000, which is clamped to 0 so the task runs at once.
          // Below API 18 this step still runs, although no region was registered.
          long delay = Long.parseLong(beaconFence.expiryDateTime) - System.currentTimeMillis();
          if (delay < 0) {
            delay = 0;
          }
          // The task is keyed by fence id so that expireFence can cancel it through cancelTask.
          scheduleTask(beaconFence.id, delay, new FenceExpiryTask(this, beaconFence));
        } catch (RemoteException re) {}
      }
    }
  }

  // Drops an expired fence and stops the service once none are left
  static void expireFence(MonitorService service, BeaconFence beaconFence) {
    // Cancelling first keeps a still-pending task for this id from firing after the fence is gone.
    service.cancelTask(beaconFence.id);
    service.stopMonitoring(beaconFence);
    ((FNBApp) service.getApplicationContext()).fenceManager.beaconFenceManager.cache.removeFence(beaconFence.id);
    // The map is read after the removal, so the service stops only when this was the last fence; a
    // null map leaves it running.
    HashMap<String, BeaconFence> fences = service.getFences();
    if (fences != null && fences.isEmpty()) {
      service.stopService(new Intent(service.getApplicationContext(), MonitorService.class));
    }
  }

  /**
   * Returns the live map held by the shared cache, not a copy, so changes made elsewhere show up
   * on the next call or iteration.
   */
  final HashMap<String, BeaconFence> getFences() {
    return ((FNBApp) getApplicationContext()).fenceManager.beaconFenceManager.cache.fences;
  }

  private BeaconFence getFence(final String beaconId) {
    return ((FNBApp) getApplicationContext()).fenceManager.beaconFenceManager.cache.fences.get(beaconId);
  }

  /**
   * Undoes startMonitoring for one fence. It schedules nothing and leaves any pending expiry task
   * in place.
   */
  private void stopMonitoring(BeaconFence beaconFence) {
    if (beaconManager != null && beaconManager.c(this)) {
      if (!ViewUtils.isBlankOrNull(beaconFence.uuid)) {
        Integer major = null;
        if (!ViewUtils.isBlankOrNull(beaconFence.major)) {
          major = Integer.valueOf(Integer.parseInt(beaconFence.major));
        }
        Integer minor = null;
        if (!ViewUtils.isBlankOrNull(beaconFence.minor)) {
          minor = Integer.valueOf(Integer.parseInt(beaconFence.minor));
        }
        com.radiusnetworks.ibeacon.i region = new com.radiusnetworks.ibeacon.i(beaconFence.id, beaconFence.uuid, major, minor);
        try {
          com.radiusnetworks.ibeacon.d manager = beaconManager;
          if (Build.VERSION.SDK_INT >= 18) {
            if (manager.c == null) {
              throw new RemoteException("The IBeaconManager is not bound to the service.  Call iBeaconManager.bind(IBeaconConsumer consumer) and wait for a callback to onIBeaconServiceConnect()");
            }
            Message message = Message.obtain(null, 5, 0, 0);
            message.obj = new StartRMData(new RegionData(region), manager.a.getPackageName(), manager.e(), manager.f());
            manager.c.send(message);
            synchronized (manager.g) {
              // Remove the last monitored region with the same unique id
              Iterator<com.radiusnetworks.ibeacon.i> iterator = manager.g.iterator();
              com.radiusnetworks.ibeacon.i match = null;
              // The scan does not stop at the first hit, so when duplicates exist the last match
              // is removed; one call removes at most one record.
              while (iterator.hasNext()) {
                com.radiusnetworks.ibeacon.i candidate = iterator.next();
                if (region.d.equals(candidate.d)) {
                  match = candidate;
                }
              }
              manager.g.remove(match);
            }
          }
        } catch (RemoteException re) {}
      }
    }
  }

  /**
   * Covers only fences still in the shared cache; a fence already dropped from it is not
   * unregistered here.
   */
  private void stopAllMonitoring() {
    HashMap<String, BeaconFence> fences = getFences();
    if (fences != null) {
      for (Map.Entry<String, BeaconFence> fence : fences.entrySet()) {
        stopMonitoring(fence.getValue());
      }
    }
  }

  /**
   * Passes this service and true to the manager's a, sets j and k to 1000 and installs a
   * MonitorCallback for this service. It then unregisters and re-registers every cached fence. The
   * stop pass removes an earlier record per fence, so a repeated call does not leave two records
   * for one fence.
   */
  @Override
  public final void a() {
    beaconManager.a(this, true);
    beaconManager.j = 1000L;
    beaconManager.k = 1000L;
    beaconManager.a(new MonitorCallback(this));
    stopAllMonitoring();
    HashMap<String, BeaconFence> fences = getFences();
    if (fences != null) {
      for (Map.Entry<String, BeaconFence> fence : fences.entrySet()) {
        startMonitoring(fence.getValue());
      }
    }
  }

  /**
   * Regions whose id is not in the cache are ignored. The first state for a fence is always passed
   * on, and later ones only when they differ; for example, ENTER, ENTER, EXIT notifies ENTER and
   * then EXIT. The stored state is updated even when notifyTransition drops the label for not
   * matching the fence's trigger.
   */
  public final void handleRegionState(com.radiusnetworks.ibeacon.i region, final FenceTransition state) {
    BeaconFence requestMonitoredFence = getFence(region.d);
    if (requestMonitoredFence != null) {
      FenceTransition lastRegionState = regionStates.get(requestMonitoredFence.id);
      if (lastRegionState != null) {
        if (state != lastRegionState) {
          // The arguments are positional: trigger is the filter text, and type, parent, uuid,
          // major and minor go on to BeaconTriggerTask in that order.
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
  public final void onCreate() {
    super.onCreate();
    if (beaconManager != null) {
      beaconManager.a((com.radiusnetworks.ibeacon.c) this);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // super.onDestroy has already cancelled the timer, so no further expiry task starts while the
    // regions are unregistered.
    stopAllMonitoring();
    beaconManager.b(this);
    // From here on, startMonitoring, stopMonitoring and onUnbind return early at their null
    // checks.
    beaconManager = null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // Missing or blank extras fall back to empty strings.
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
      // The notification is posted on every start with id 9999, even when the id names no cached
      // fence. RangeService uses 9998, so each service keeps its own notification.
      startForegroundNotification(9999, messageTitle, messageText);
      BeaconFence beaconFence = getFence(beaconId);
      if (beaconFence != null) {
        // Stopping before starting keeps a repeated start for the same fence from adding a second
        // region record.
        stopMonitoring(beaconFence);
        startMonitoring(beaconFence);
      }
      // With START_STICKY the system recreates the service after it is killed. The recreated start
      // arrives with a null intent and takes the START_NOT_STICKY path below.
      return START_STICKY;
    }
    return START_NOT_STICKY;
  }

  @Override
  public final boolean onUnbind(Intent intent) {
    if (beaconManager != null) {
      beaconManager.b(this);
    }
    return super.onUnbind(intent);
  }
}

/*
 * Rebuilds location fencing from stored state when a broadcast arrives. It starts the geofence
 * manager, flags a pending sync and re-adds each stored geofence, then connects and tells both
 * beacon managers that Bluetooth is on.
 */
package za.co.selvevo.connect.session;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import fnb.cache.StorageType;

import za.co.selvevo.connect.itt.entity.Geofence;
import za.co.selvevo.connect.itt.loc.GeofenceManager;
import za.co.selvevo.connect.itt.loc.LocationFacade;

public final class StartReceiver extends WakefulBroadcastReceiver {
   @Override public final void onReceive(Context context, Intent intent) {

      LocationFacade manager = ((FNBApp) context.getApplicationContext()).fenceManager;

      GeofenceManager geofenceManager = manager.geofenceManager;

      geofenceManager.start();

      // In case they were enabled
      geofenceManager.pendingSync = true;

      for (Geofence fence : geofenceManager.store.loadGeofences()) {
         // A fence that addFence rejects has its stored FENCE file deleted, so rejected fences are
         // dropped from storage.
         if (!geofenceManager.addFence(fence)) {
            // Fence is bad, delete the storage
            geofenceManager.store.store.deleteFile(StorageType.FENCE, fence.id);
         }
      }

      geofenceManager.connect();
      manager.beaconFenceManager.onBluetoothOn();
      manager.beaconRangeManager.onBluetoothOn();
   }
}

/*
 * Applies beacon fence commands and restores fences when Bluetooth comes back on. Each fence is
 * stored both in a BeaconFenceCache map and as encrypted XML, and MonitorService is started once
 * per fence so that it monitors that id. A delete command wipes memory and disk and stops the
 * service.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.StorageType;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.entity.BeaconFence;

public final class FenceManager extends BluetoothComponent {
  private static final String TAG = FenceManager.class.getSimpleName();

  public final BeaconFenceCache cache;

  public FenceManager(Context c) {
    super(c);
    this.cache = new BeaconFenceCache(c);
  }

  public static void reset() {
  }

  @Override
  public final void onBluetoothOn() {
    registerStateReceiver();
    if (cache != null) {
      // Reload the stored fences before dropping expired ones
      HashMap<String, BeaconFence> loaded = new HashMap<String, BeaconFence>();
      // The map is rebuilt from every BEACONFENCE file; if two files hold the same fence id, the
      // one read later replaces the other.
      for (File file : cache.store.listFiles(StorageType.BEACONFENCE)) {
        BeaconFence storedFence = BeaconFence.fromXml(cache.store.readDecrypted(StorageType.BEACONFENCE, file.getName()));
        loaded.put(storedFence.id, storedFence);
      }
      // Replacing the map instance, rather than refilling it, means a reference held to the old
      // map keeps the old contents; readers that fetch cache.fences on each call see the new map.
      cache.fences = loaded;
      // Expiry is applied after loading, so fences past their time are deleted from disk as well
      // and are never started.
      cache.removeExpired();
      if (cache.fences.size() > 0) {
        for (BeaconFence beaconFence : cache.fences.values()) {
          if (isBluetoothEnabled()) {
            // One start intent is sent per fence. The foreground notification ends up with the
            // text of whichever fence the HashMap iterates last.
            BeaconService.start(context, MonitorService.class, beaconFence.id, beaconFence.notificationTitle, beaconFence.notificationText);
          }
        }
      }
    }
  }

  public final void handleCommand(BaseEntity command) {
    registerStateReceiver();
    // Both entity types are tested independently. An entityType matching neither changes nothing
    // apart from registering the state receiver.
    if ("deletebeaconfences".equals(command.entityType)) {
      cache.fences.clear();
      cache.store.clearType(StorageType.BEACONFENCE);
      stopService();
    }
    if ("beaconfence".equals(command.entityType)) {
      BeaconFence beaconFence = BeaconFence.fromEntity(command);
      // A fence with an existing id replaces the old one in memory, and its file is overwritten
      // under the same id.
      cache.fences.put(beaconFence.id, beaconFence);
      XmlSerializer pullSerializer = Xml.newSerializer();
      ByteArrayOutputStream writer = new ByteArrayOutputStream();
      try {
        pullSerializer.setOutput(writer, "UTF-8");
        beaconFence.writeXml(pullSerializer);
        pullSerializer.endDocument();
      } catch (Exception e) {}
      // toString decodes the UTF-8 bytes with the platform default charset before the text is
      // encrypted and written under the fence id.
      cache.store.writeEncrypted(StorageType.BEACONFENCE, beaconFence.id, writer.toString());
      // Without Bluetooth the fence is only stored; onBluetoothOn reloads the stored fences and
      // starts them when it runs.
      if (isBluetoothEnabled()) {
        BeaconService.start(context, MonitorService.class, beaconFence.id, beaconFence.notificationTitle, beaconFence.notificationText);
      }
    }
  }

  public final void stopService() {
    context.stopService(new Intent(context, MonitorService.class));
  }
}

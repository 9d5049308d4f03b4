/*
 * Keeps beacon fences in memory by id, each mirrored by an encrypted BEACONFENCE file stored under
 * the same id, and deletes the ones whose expiry time has passed. The map and the store are
 * package-visible, so code elsewhere fills them and must keep the two in step.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fnb.cache.EncryptedFileStore;
import fnb.cache.StorageType;
import za.co.selvevo.connect.itt.entity.BeaconFence;

public class BeaconFenceCache {
  private static final String TAG = BeaconFenceCache.class.getSimpleName();

  EncryptedFileStore store;
  HashMap<String, BeaconFence> fences = new HashMap<String, BeaconFence>();

  private Context context;

  public BeaconFenceCache(Context c) {
    this.context = c;
    this.store = new EncryptedFileStore(c);
  }

  public final void removeExpired() {
    // Ids are collected first and removed in a second loop, because removing from the map while
    // iterating its values would throw ConcurrentModificationException.
    List<String> keysToDelete = new ArrayList<String>();
    for (BeaconFence beaconFence : fences.values()) {
      // expiryDateTime must be a decimal millisecond count comparable with currentTimeMillis; any
      // other text throws NumberFormatException and ends the sweep.
      long requestExpiry = Long.parseLong(beaconFence.expiryDateTime);
      if (System.currentTimeMillis() > requestExpiry) {
        keysToDelete.add(beaconFence.id);
      }
    }
    for (String key : keysToDelete) {
      removeFence(key);
    }
  }

  public final void removeFence(final String id) {
    this.fences.remove(id);
    this.store.deleteFile(StorageType.BEACONFENCE, id);
  }
}

/*
 * Keeps beacon ranges in memory by id, each mirrored by an encrypted BEACONRANGE file stored under
 * the same id, and removes those whose expiry has passed. The map and the store are
 * package-visible, so code elsewhere fills them and must keep the two in step.
 */
package za.co.selvevo.connect.itt.loc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fnb.cache.EncryptedFileStore;
import fnb.cache.StorageType;
import za.co.selvevo.connect.itt.entity.BeaconRange;

public class RangeCache {
  private static final String TAG = RangeCache.class.getSimpleName();

  EncryptedFileStore store;
  HashMap<String, BeaconRange> ranges = new HashMap<String, BeaconRange>();

  private Context context;

  public RangeCache(Context c) {
    this.context = c;
    this.store = new EncryptedFileStore(c);
  }

  public final void removeExpired() {
    // Ids are gathered first, because removing from the map inside the values loop would throw
    // ConcurrentModificationException.
    List<String> keysToDelete = new ArrayList<String>();
    for (BeaconRange range : ranges.values()) {
      // A non-numeric expiryDateTime throws NumberFormatException and stops the sweep partway.
      long requestExpiry = Long.parseLong(range.expiryDateTime);
      if (System.currentTimeMillis() > requestExpiry) {
        keysToDelete.add(range.id);
      }
    }
    for (String key : keysToDelete) {
      removeRange(key);
    }
  }

  public final void removeRange(final String id) {
    this.ranges.remove(id);
    this.store.deleteFile(StorageType.BEACONRANGE, id);
  }
}

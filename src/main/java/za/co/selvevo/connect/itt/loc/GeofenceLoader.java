package za.co.selvevo.connect.itt.loc;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fnb.cache.EncryptedFileStore;
import fnb.cache.StorageType;
import za.co.selvevo.connect.itt.entity.Geofence;

/**
 * Loads geofences from cache.
 */
public final class GeofenceLoader {

    @SuppressWarnings("unused")
    private static final String TAG = GeofenceLoader.class.getSimpleName();

    /** Context reference. */
    private Context context;

    /** Geofence store. */
    public EncryptedFileStore store;

    /**
     * Instantiate geofence loader.
     *
     * @param context The context.
     */
    public GeofenceLoader(final Context context) {
        this.context = context;
        this.store = new EncryptedFileStore(context);
    }

    /**
     * Load geofences from cache.
     *
     * @return List of geofences
     */
    public List<Geofence> loadGeofences() {

        // Returns an empty list when no FENCE files exist. Each file yields one fence, in the
        // order listFiles reports them, with no expiry filtering.
        final List<Geofence> res = new ArrayList<Geofence>();
        for (File cacheFile : this.store.listFiles(StorageType.FENCE)) {
            final Geofence fence = Geofence.fromXml(this.store.readDecrypted(StorageType.FENCE, cacheFile.getName()));
            res.add(fence);
        }
        return res;
    }
}

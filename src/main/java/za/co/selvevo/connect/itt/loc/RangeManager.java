/*
 * Keeps beacon ranges both in the RangeCache map and as encrypted XML files, and starts
 * RangeService for each range while Bluetooth is on. handleCommand either clears every range and
 * stops the service, or stores one range and starts the service for it. onBluetoothOn runs when
 * the state listener sees Bluetooth turn on. It rebuilds the map from the files, calls
 * removeExpired, then starts the service for each remaining range. Both entry points call
 * registerStateReceiver first; it registers only once, so every later Bluetooth-on event reloads
 * the ranges.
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
import za.co.selvevo.connect.itt.entity.BeaconRange;

/**
 * Manage beacon ranges.
 */
public final class RangeManager extends BluetoothComponent {

    @SuppressWarnings("unused")
    private static final String TAG = RangeManager.class.getSimpleName();

    /** Range store. */
    public final RangeCache rangeStore;

    /**
     * Instantiate range manager.
     *
     * @param context
     *            context
     */
    public RangeManager(final Context context) {
        super(context);
        rangeStore = new RangeCache(context);
    }

    /**
     * Ensure that range monitor class has been initialised.
     */
    public static void warmUp() { }

    @Override
    public void onBluetoothOn() {

        // This path is reached from the listener that is already registered, so the call usually
        // does nothing.
        registerStateReceiver();

        // Load ranges from cache
        if (null != this.rangeStore) {
            // A fresh map replaces the old one at the assignment below, so ranges whose files were
            // removed also leave memory. If two files share an id, the one read last wins.
            final HashMap<String, BeaconRange> cached = new HashMap<String, BeaconRange>();
            for (File cacheFile : this.rangeStore.store.listFiles(StorageType.BEACONRANGE)) {
                final BeaconRange range = BeaconRange.fromXml(this.rangeStore.store.readDecrypted(
                        StorageType.BEACONRANGE, cacheFile.getName()));
                cached.put(range.id, range);
            }
            this.rangeStore.ranges = cached;
            this.rangeStore.removeExpired();
            if (this.rangeStore.ranges.size() > 0) {
                for (BeaconRange range : this.rangeStore.ranges.values()) {
                    // isBluetoothEnabled throws when the API level is below Jelly Bean MR2 or the
                    // BLE feature is absent. That exception propagates out of this method.
                    if (this.isBluetoothEnabled()) {
                        BeaconService.start(this.context, RangeService.class, range.id, range.notificationTitle,
                                range.notificationText);
                    }
                }
            }
        }
    }

    /**
     * Handle command.
     *
     * @param cmd
     *            command entity
     */
    public void handleCommand(final BaseEntity cmd) {

        // Registering here means a range saved while Bluetooth is off still starts once Bluetooth
        // comes on.
        registerStateReceiver();

        // Remove ranges?
        if ("deletebeaconranges".equals(cmd.entityType)) {
            // Memory and files are both emptied before the stop, so a later Bluetooth-on reload
            // finds nothing to restart.
            this.rangeStore.ranges.clear();
            this.rangeStore.store.clearType(StorageType.BEACONRANGE);
            this.stopRanging();
        }

        // Save range
        if ("beaconrange".equals(cmd.entityType)) {
            // A range whose id is already known replaces the map entry and is written again under
            // the same file name.
            final BeaconRange range = BeaconRange.fromEntity(cmd);
            this.rangeStore.ranges.put(range.id, range);

            // Cache range as XML
            final XmlSerializer serializer = Xml.newSerializer();
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                serializer.setOutput(stream, "UTF-8");
                range.writeXml(serializer);
                serializer.endDocument();
            } catch (Exception ex) {
                // Store whatever was written
            }
            this.rangeStore.store.writeEncrypted(StorageType.BEACONRANGE, range.id, stream.toString());

            // Start range service
            if (this.isBluetoothEnabled()) {
                // Skipped when Bluetooth is off; onBluetoothOn starts it later from the cache.
                BeaconService.start(this.context, RangeService.class, range.id, range.notificationTitle,
                        range.notificationText);
            }
        }
    }

    /**
     * Stop loading ranges.
     */
    public void stopRanging() {
        // All ranges are started on the same RangeService class, so this one stop covers every
        // range.
        this.context.stopService(new Intent(this.context, RangeService.class));
    }
}

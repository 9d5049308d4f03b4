package za.co.selvevo.connect.itt.loc;

import android.content.Context;

import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.util.Event;

/**
 * Entry point for location services.
 */
public final class LocationFacade {

    @SuppressWarnings("unused")
    private static final String TAG = LocationFacade.class.getSimpleName();

    /** Context reference. */
    private Context context;

    /** GC fence manager. */
    public GeofenceManager geofenceManager;

    /** Beacon fence manager. */
    public FenceManager beaconFenceManager;

    /** Beacon range manager. */
    public RangeManager beaconRangeManager;

    /**
     * Prepare location facade.
     *
     * @param context
     *            context
     */
    public LocationFacade(final Context context) {
        this.context = context;
        this.geofenceManager = new GeofenceManager(context);
        this.beaconFenceManager = new FenceManager(context);
        this.beaconRangeManager = new RangeManager(context);
    }

    /**
     * Dispatch command.
     *
     * @param cmd
     *            The command entity.
     * @return The response.
     */
    public Event dispatchCommand(final BaseEntity cmd) {

        // Delete geofences
        if ("deletegeofences".equals(cmd.entityType)) {
            // The branches are independent ifs, but entityType matches at most one string. Unknown
            // types do nothing.
            this.geofenceManager.handleCommand(cmd);
        }

        // Delete beacon fences
        if ("deletebeaconfences".equals(cmd.entityType)) {

            // Cancel fences
            this.beaconFenceManager.handleCommand(cmd);

            // Ensure beacon fence monitor has stopped
            this.beaconFenceManager.stopService();
        }

        // Delete beacon ranges
        if ("deletebeaconranges".equals(cmd.entityType)) {

            // Cancel ranges
            this.beaconRangeManager.handleCommand(cmd);

            // Ensure range service has stopped
            this.beaconRangeManager.stopRanging();
        }

        // Set geofence.
        if ("geofence".equals(cmd.entityType)) {
            // Only stores and queues the fence; GeofenceManager syncs with Location Services
            // later.
            this.geofenceManager.handleCommand(cmd);
        }

        // Set beacon fence
        if ("beaconfence".equals(cmd.entityType)) {
            this.beaconFenceManager.handleCommand(cmd);
        }

        // Set beacon range
        if ("beaconrange".equals(cmd.entityType)) {
            // RangeManager.handleCommand also registers the Bluetooth state receiver, so setting a
            // range arms the reload on the next STATE_ON.
            this.beaconRangeManager.handleCommand(cmd);
        }
        // Always null; no command here produces a response event.
        return null;
    }
}

package za.co.selvevo.connect.itt.loc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlSerializer;

import fnb.cache.StorageType;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Class for connecting to Location Services and requesting geofences.
 */
public final class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GeofenceManager.class.getSimpleName();

    /** Event handler. */
    public EventListener receiver = new GeofenceEventListener(this);

    /** Context reference. */
    private Context context;

    /** Instance of a Google Play services client object. */
    GoogleApiClient apiClient;

    /** The pending intent that was used to register the geofences. */
    private PendingIntent pendingIntent;

    /** True when manager is handling events. */
    public boolean started;

    /** True when there is a pending sync. */
    public boolean pendingSync;

    /** Geofence store. */
    public GeofenceLoader store;

    /** Geofence collection. */
    private List<Geofence> fences;

    /**
     * Instantiate geofence manager.
     *
     * @param context
     *            context
     */
    public GeofenceManager(final Context context) {
        this.context = context;
        // All state stays null until start(). handleCommand calls start() first, so fences and
        // store are set before use.
        this.apiClient = null;
        this.pendingIntent = null;
        this.started = false;
        this.pendingSync = false;
        this.store = null;
        this.fences = null;
    }

    /**
     * Check if you're connected to GC.
     *
     * @return True if connected.
     */
    final boolean isApiConnected() {
        // A client that was never built, or was dropped by disconnect, counts as not connected.
        return (null == this.apiClient ? false : this.apiClient.isConnected());
    }

    /**
     * Add geofences to manager. This method should be called after the client
     * is connected to Location Services, if a geofence has been added, removed
     * or changed.
     */
    private void applyGeofences() {

        // Remove stale.
        if (this.isApiConnected()) {
            // Removing by PendingIntent clears every fence registered with it. The re-add below
            // then leaves Location Services holding exactly this.fences. With an empty list only
            // the removal happens, which is how deletes take effect.
            LocationServices.GeofencingApi.removeGeofences(this.apiClient, this.getPendingIntent());
        }

        // Add fences
        if (this.fences.size() > 0) {

            // Current geofences
            final List<Geofence> currentGeofences = this.fences;
            if (this.isApiConnected()) {
                // Passes a copy, so later edits to this.fences do not change the list handed to
                // the API.
                LocationServices.GeofencingApi.addGeofences(this.apiClient, new CopyOnWriteArrayList<Geofence>(
                        currentGeofences), this.getPendingIntent());
            }
        }
    }

    /**
     * Obtain an explicit Intent that points at the TransitionsIntentService
     * class, the class that will receive the Intent.
     *
     * @return A PendingIntent for handling transitions.
     */
    private PendingIntent getPendingIntent() {

        PendingIntent res;
        // Cached so removal and re-adding use the same PendingIntent. With request code 0 and
        // FLAG_UPDATE_CURRENT, the system would match an equal intent anyway.
        if (null != pendingIntent) {
            res = pendingIntent;
        } else {

            // Define an explicit Intent
            final Intent intent = new Intent(this.context, TransitionsIntentService.class);

            // Get a PendingIntent
            this.pendingIntent = PendingIntent.getService(this.context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            res = this.pendingIntent;
        }
        return res;
    }

    /**
     * Start geofence receiver.
     */
    public void start() {

        // Runs once. The fence list starts with the cached fences that addFence still accepts, so
        // a later sync keeps them registered.
        if (!this.started) {

            this.store = new GeofenceLoader(this.context);
            this.fences = new ArrayList<Geofence>();
            for (za.co.selvevo.connect.itt.entity.Geofence cached : this.store.loadGeofences()) {
                this.addFence(cached);
            }

            // Register event handler.
            ViewUtils.registerEventListener(this.context, this.receiver,
                    new Event.Filter(EventType.CM_RECEIVED));
            this.started = true;
        }
    }

    /**
     * Handle command.
     *
     * @param cmd
     *            command entity
     */
    public void handleCommand(final BaseEntity cmd) {

        // Start handling
        this.start();

        // Remove stale
        if ("deletegeofences".equals(cmd.entityType)) {
            // Memory and cached files are cleared before syncing, so the sync removes everything.
            // Without a connection, the sync is deferred to onConnected through pendingSync.
            this.fences.clear();
            this.store.store.clearType(StorageType.FENCE);

            // Remove from GC
            if (!this.isApiConnected()) {
                this.pendingSync = true;
                this.connect();
            } else {
                this.applyGeofences();
            }
        }

        // Save geofence
        if ("geofence".equals(cmd.entityType)) {

            // An entity of another class with this entityType is ignored.
            if (cmd instanceof za.co.selvevo.connect.itt.entity.Geofence) {

                // Register geofence
                if (this.addFence((za.co.selvevo.connect.itt.entity.Geofence) cmd)) {

                    // Cache geofence as XML
                    final za.co.selvevo.connect.itt.entity.Geofence fence = (za.co.selvevo.connect.itt.entity.Geofence) cmd;
                    final XmlSerializer serializer = Xml.newSerializer();
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        serializer.setOutput(stream, "UTF-8");
                        fence.writeXml(serializer);
                        serializer.endDocument();
                    } catch (Exception ex) {
                        // Store whatever was written
                    }
                    // Written only when addFence accepted the fence, so rejected or expired fences
                    // never reach the cache. The file name is the fence id.
                    this.store.store.writeEncrypted(StorageType.FENCE, fence.id, stream.toString());
                }
                // Set even when addFence failed. Nothing connects here: the sync waits for the
                // next CM_RECEIVED event or a delete command.
                this.pendingSync = true;
            }
        }
    }

    /**
     * Build a geofence from the entity and add it to the tracking list.
     *
     * @param fence
     *            The geofence data to add to the tracking list
     * @return true if geofence was added, false otherwise.
     */
    public boolean addFence(final za.co.selvevo.connect.itt.entity.Geofence fence) {

        boolean res;
        // Any parse or builder failure, including null fields, lands in the catch below and
        // returns false.
        try {

            // Break down the triggers
            String fenceId = fence.id;
            String fenceLatitude = fence.latitude;
            String fenceLongitude = fence.longitude;
            String fenceRadius = fence.radius;
            String fenceTriggerList = fence.trigger;
            String fenceResponsiveness = fence.notificationResponsiveness;
            String fenceExpiry = fence.expiryDateTime;
            String fenceDwell = fence.dwellTime;

            // Create geofence
            float latitude = Float.parseFloat(fenceRadius);
            // latitude holds the parsed radius in metres and is passed as the region radius. A
            // zero radius rejects the fence.
            if (latitude == 0) {
                res = false;
            } else {

                // Bit value triggers
                int transitionType = 0;
                // Triggers match as case-sensitive substrings, so order and separators in the list
                // don't matter. If none match, transitionType stays 0.
                if (fenceTriggerList.contains(FenceTransition.ENTER.label)) {
                    transitionType = transitionType | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER;
                }
                if (fenceTriggerList.contains(FenceTransition.EXIT.label)) {
                    transitionType = transitionType | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if (fenceTriggerList.contains(FenceTransition.DWELL.label)) {
                    transitionType = transitionType | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL;
                }

                // Create the geofence
                final Geofence.Builder builder = new Geofence.Builder();
                builder.setRequestId(fenceId);
                builder.setTransitionTypes(transitionType);
                // Dwell time and responsiveness are milliseconds for Geofence.Builder. Dwell is
                // parsed even when DWELL is not requested, so a bad value rejects the fence.
                builder.setLoiteringDelay(Integer.parseInt(fenceDwell));
                builder.setCircularRegion(Double.parseDouble(fenceLatitude), Double.parseDouble(fenceLongitude),
                        latitude);
                builder.setNotificationResponsiveness(Integer.parseInt(fenceResponsiveness));

                // Process expiry
                long now = System.currentTimeMillis();
                // Expiry is absolute epoch milliseconds, turned into a remaining duration. For
                // example, expires = now + 3,600,000 gives one hour. A past expiry rejects the
                // fence, and an exact match gives 0.
                long expires = Long.parseLong(fenceExpiry);
                if (now > expires) {
                    res = false;
                } else {
                    builder.setExpirationDuration(expires - now);
                    // Appended without checking for an existing request id.
                    this.fences.add(builder.build());
                    res = true;
                }
            }
        } catch (Throwable thr) {
            res = false;
        }
        return res;
    }

    /**
     * Connect to GC.
     */
    public void connect() {

        // Always builds a new client; any previous one is disconnected and replaced.
        if (null != this.apiClient) {
            this.apiClient.disconnect();
        }
        this.apiClient = new GoogleApiClient.Builder(this.context).addConnectionCallbacks(this)
                .addApi(LocationServices.API).addOnConnectionFailedListener(this).build();
        this.apiClient.connect();
    }

    /**
     * Disconnect from GC.
     */
    public void disconnect() {

        if (this.isApiConnected()) {
            this.apiClient.disconnect();
        }
        // Cleared even while still connecting, so the next connect() starts fresh.
        this.apiClient = null;
    }

    // ---------------------------------------------------------------------
    // GC Connector
    // ---------------------------------------------------------------------

    /**
     * GC connected.
     *
     * @param bundle
     *            connection bundle
     */
    @Override
    public void onConnected(final Bundle bundle) {

        // The connection exists only for a sync. Apply must run before disconnect, because both
        // API calls need a connected client.
        if (this.pendingSync) {
            this.applyGeofences();
            this.pendingSync = false;
            this.disconnect();
        }
    }

    /**
     * Connection suspended.
     *
     * @param cause
     *            cause
     */
    @Override
    public void onConnectionSuspended(final int cause) {
    }

    /**
     * Connection failed.
     *
     * @param connectionResult
     *            result
     */
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // The error code is read and dropped. pendingSync stays set, so the next CM_RECEIVED event
        // retries.
        connectionResult.getErrorCode();
    }
}

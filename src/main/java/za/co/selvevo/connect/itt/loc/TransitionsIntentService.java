/*
 * Turns Google Play geofence transition intents into app events. The transition type becomes a
 * DWELL, ENTER or EXIT label. Each triggering geofence is matched by request id against the
 * geofences returned by GeofenceLoader, and each match is reported with its type, the label and
 * its parent. When the application is online the report goes on the EventBus as a
 * CM_GEOFENCE_TRIGGER action. Otherwise the application is refreshed and the same values are sent
 * as extras to CM through startService.
 */
package za.co.selvevo.connect.itt.loc;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;

public final class TransitionsIntentService extends IntentService {
  private static final String TAG = TransitionsIntentService.class.getSimpleName();

  public TransitionsIntentService() {
    super(TransitionsIntentService.class.getSimpleName());
  }

  /**
   * IntentService runs this on a worker thread, one intent at a time, so the loading and posting
   * here stay off the main thread.
   */
  @Override
  protected final void onHandleIntent(Intent intent) {
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // A null event, or one that reports an error, is dropped without any report.
    if (geofencingEvent != null) {
      // 1. Capture event type
      if (!geofencingEvent.hasError()) {
        String event = null;
        switch (geofencingEvent.getGeofenceTransition()) {
          case Geofence.GEOFENCE_TRANSITION_DWELL:
            event = FenceTransition.DWELL.label;
            break;
          case Geofence.GEOFENCE_TRANSITION_ENTER:
            event = FenceTransition.ENTER.label;
            break;
          case Geofence.GEOFENCE_TRANSITION_EXIT:
            event = FenceTransition.EXIT.label;
            break;
          default:
            // Any other transition code returns before any geofences are loaded.
            return;
        }
        // 2. Find matching geofence
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        GeofenceLoader loader = new GeofenceLoader(getApplicationContext());
        // Geofences are loaded again for each intent, so matching uses whatever the loader returns
        // at that moment.
        List<za.co.selvevo.connect.itt.entity.Geofence> loadedGeofences = loader.loadGeofences();
        for (Geofence g : triggeringGeofences) {
          if (g != null) {
            // Every loaded geofence is compared with every triggering one, so two loaded entries
            // with the same id each produce a report.
            for (za.co.selvevo.connect.itt.entity.Geofence l : loadedGeofences) {
              if (l != null) {
                String triggeringGeofenceId = g.getRequestId();
                String dynamicGeofenceId = l.id;
                // Ids must be equal exactly as strings; a null on either side never matches.
                if (triggeringGeofenceId != null && dynamicGeofenceId != null && triggeringGeofenceId.equals(dynamicGeofenceId)) {
                  String requestType = l.type;
                  String parentLabelKey = l.parent;
                  // 3. Post event
                  if (((FNBApp) getApplicationContext()).online) {
                    Action geofenceTrigger = new Action(ActionType.CM_GEOFENCE_TRIGGER)
                        .withString("type", requestType)
                        .withString("event", event)
                        .withString("parent", parentLabelKey);
                    EventBus.getInstance().post(geofenceTrigger);
                  } else {
                    ((FNBApp) getApplicationContext()).refresh();
                    // The offline path sends the same three values as the online action, under the
                    // same key names.
                    startService(new Intent(this, CM.class)
                        .putExtra("command", 1553)
                        .putExtra("type", requestType)
                        .putExtra("event", event)
                        .putExtra("parent", parentLabelKey));
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}

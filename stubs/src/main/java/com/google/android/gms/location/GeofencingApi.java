package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi. It keeps the
 * geofences registered per PendingIntent. Each location given to onLocation (a test's or a run's
 * own fix) is checked against them: entering a fence (or being inside it when first seen) gives
 * ENTER, leaving it EXIT, for the fences that asked for that transition, and the PendingIntent is
 * sent with the transition and the fence ids, as the real service sends it. Expired fences are
 * dropped. DWELL is not reported.
 */
public final class GeofencingApi {

    private final Map<PendingIntent, List<Geofence.Region>> fences = new LinkedHashMap<PendingIntent, List<Geofence.Region>>();
    private Context context;

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        context = client.context;
        List<Geofence.Region> list = fences.get(intent);
        if (list == null) {
            list = new ArrayList<Geofence.Region>();
            fences.put(intent, list);
        }
        for (Geofence g : geofences) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).requestId.equals(g.getRequestId())) {
                    list.remove(i);
                }
            }
            list.add((Geofence.Region) g);
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent intent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        fences.remove(intent);
    }

    /** The request ids registered now, over all PendingIntents. */
    public synchronized List<String> getRequestIds() {
        List<String> ids = new ArrayList<String>();
        for (List<Geofence.Region> list : fences.values()) {
            for (Geofence.Region r : list) {
                ids.add(r.requestId);
            }
        }
        return ids;
    }

    public synchronized void onLocation(Location location) {
        long now = System.currentTimeMillis();
        for (Map.Entry<PendingIntent, List<Geofence.Region>> e : fences.entrySet()) {
            List<String> entered = new ArrayList<String>();
            List<String> exited = new ArrayList<String>();
            for (int i = e.getValue().size() - 1; i >= 0; i--) {
                Geofence.Region r = e.getValue().get(i);
                if (now > r.expiresAt) {
                    e.getValue().remove(i);
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(r.latitude, r.longitude, location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= r.radius;
                if (inside && !Boolean.TRUE.equals(r.inside) && (r.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(0, r.requestId);
                } else if (!inside && Boolean.TRUE.equals(r.inside) && (r.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    exited.add(0, r.requestId);
                }
                r.inside = inside;
            }
            send(e.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(e.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }
    }

    private void send(PendingIntent intent, int transition, List<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        try {
            intent.send(context, 0, new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_IDS, ids.toArray(new String[0])));
        } catch (PendingIntent.CanceledException ex) {
            // The receiver is gone; the fences stay registered, as they do until removed.
        }
    }
}

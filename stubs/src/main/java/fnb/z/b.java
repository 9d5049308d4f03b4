/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.z;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import fnb.x.e;
import fnb.x.f;
import fnb.x.g;
import fnb.x.h;

/**
 * Default cluster renderer: a cluster of fewer than 4 items shows its items one marker each,
 * a bigger one a single marker. The protected a(...) hooks let a subclass style the markers; a
 * marker tap goes to the cluster or item listener.
 */
public class b<T extends fnb.x.b> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final fnb.x.c<T> manager;
    private final Map<Marker, fnb.x.a<T>> clusterMarkers = new HashMap<Marker, fnb.x.a<T>>();
    private final Map<Marker, T> itemMarkers = new HashMap<Marker, T>();
    private e<T> clusterListener;
    private g<T> itemListener;
    private f<T> clusterInfoListener;
    private h<T> itemInfoListener;
    private boolean added;

    public b(Context context, GoogleMap map, fnb.x.c<T> manager) {
        this.manager = manager;
    }

    /** onAdd */
    public void a() {
        added = true;
    }

    /** onRemove: takes this renderer's markers off the map. */
    public void b() {
        added = false;
        manager.b.a();
        manager.c.a();
        clusterMarkers.clear();
        itemMarkers.clear();
    }

    public void a(e<T> listener) {
        clusterListener = listener;
    }

    public void a(g<T> listener) {
        itemListener = listener;
    }

    public void a(f<T> listener) {
        clusterInfoListener = listener;
    }

    public void a(h<T> listener) {
        itemInfoListener = listener;
    }

    /** Draws the clusters in place of the markers drawn before. */
    public void a(Set<? extends fnb.x.a<T>> clusters) {
        b();
        added = true;
        for (fnb.x.a<T> cluster : clusters) {
            if (cluster.c() < MIN_CLUSTER_SIZE) {
                for (T item : cluster.b()) {
                    final MarkerOptions options = new MarkerOptions().position(item.a());
                    a(item, options);
                    final Marker marker = manager.c.a(options);
                    itemMarkers.put(marker, item);
                    a(item, marker);
                }
            } else {
                final Marker marker = manager.b.a(new MarkerOptions().position(cluster.a()));
                clusterMarkers.put(marker, cluster);
                a(cluster, marker);
            }
        }
    }

    /** A marker tap: true when a listener handled it. */
    public boolean a(Marker marker) {
        final fnb.x.a<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterListener != null && clusterListener.a(cluster);
        }
        final T item = itemMarkers.get(marker);
        return item != null && itemListener != null && itemListener.a(item);
    }

    /** onClusterRendered */
    protected void a(fnb.x.a<T> cluster, Marker marker) {
    }

    /** onClusterItemRendered */
    protected void a(T item, Marker marker) {
    }

    /** onBeforeClusterItemRendered */
    protected void a(T item, MarkerOptions options) {
    }
}

/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Cluster manager: keeps the items (d, guarded by e), clusters them for the camera zoom and has
 * the renderer f draw cluster markers into b and item markers into c. It is the map's camera
 * and marker-click listener: a camera move clusters again, a marker tap goes to the renderer.
 */
public class c<T extends b> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    private final GoogleMap map;
    public fnb.z.a b;
    public fnb.z.a c;
    public d<T> d = new d<T>();
    public ReadWriteLock e = new ReentrantReadWriteLock();
    public fnb.z.b<T> f;
    public g<T> g;
    public f<T> h;
    public h<T> i;
    public e<T> j;

    public c(Context context, GoogleMap map) {
        this.map = map;
        this.b = new fnb.z.a(map);
        this.c = new fnb.z.a(map);
        this.f = new fnb.z.b<T>(context, map, this);
    }

    /** Clusters the items again and renders the result. */
    public void a() {
        final Set<a<T>> clusters;
        e.readLock().lock();
        try {
            clusters = d.a(map.getCameraPosition().zoom);
        } finally {
            e.readLock().unlock();
        }
        f.a(clusters);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        a();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return f.a(marker);
    }
}

/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Distance-based clustering: at a zoom, each item not yet taken gathers every free item within
 * 100 dp (Web Mercator, 256 dp world at zoom 0) into one cluster at its own position.
 */
public final class d<T extends b> {

    private final List<T> items = new ArrayList<T>();

    /** Adds an item. */
    public void a(T item) {
        items.add(item);
    }

    /** Removes every item. */
    public void a() {
        items.clear();
    }

    /** The clusters at the given zoom. */
    public Set<a<T>> a(float zoom) {
        final double span = 100.0 / 256.0 / Math.pow(2, zoom);
        final Set<a<T>> clusters = new LinkedHashSet<a<T>>();
        final Set<T> taken = new HashSet<T>();
        for (T item : items) {
            if (taken.contains(item)) {
                continue;
            }
            final double[] p = point(item.a());
            final List<T> members = new ArrayList<T>();
            for (T other : items) {
                final double[] q = point(other.a());
                if (!taken.contains(other) && Math.abs(p[0] - q[0]) <= span / 2 && Math.abs(p[1] - q[1]) <= span / 2) {
                    members.add(other);
                    taken.add(other);
                }
            }
            clusters.add(new StaticCluster<T>(item.a(), members));
        }
        return clusters;
    }

    private static double[] point(LatLng latLng) {
        final double s = Math.sin(Math.toRadians(latLng.latitude));
        return new double[] { latLng.longitude / 360.0 + 0.5, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI) };
    }

    static final class StaticCluster<T extends b> implements a<T> {
        private final LatLng position;
        private final Collection<T> items;

        StaticCluster(LatLng position, Collection<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public LatLng a() {
            return position;
        }

        @Override
        public Collection<T> b() {
            return items;
        }

        @Override
        public int c() {
            return items.size();
        }
    }
}

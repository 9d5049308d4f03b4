/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.x;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** A cluster: a() its position, b() its items, c() their count. */
public interface a<T extends b> {
    LatLng a();

    Collection<T> b();

    int c();
}

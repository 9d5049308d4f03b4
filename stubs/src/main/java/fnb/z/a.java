/* Stand-in for the Google Maps Android utility clustering (obfuscated here as fnb.x / fnb.z): only what the app uses. */
package fnb.z;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** A collection of markers on one map; a() removes them all. */
public final class a {

    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<Marker>();

    public a(GoogleMap map) {
        this.map = map;
    }

    public Marker a(MarkerOptions options) {
        final Marker marker = map.addMarker(options);
        markers.add(marker);
        return marker;
    }

    public void a() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}

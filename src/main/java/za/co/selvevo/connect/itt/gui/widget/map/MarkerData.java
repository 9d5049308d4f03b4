/*
 * Holds one clustered marker's position, title, snippet and pin icon id for MapDetailWidget and
 * ClusterRenderer. a() hands back the position, which the widget uses to centre the camera when
 * the marker is selected.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import com.google.android.gms.maps.model.LatLng;

final class MarkerData implements fnb.x.b {
    final MapDetailWidget outer;
    LatLng position;
    String snippet;
    String pinIconId;
    String title;
    private String autoShow;

    public MarkerData(MapDetailWidget outer, LatLng position, String title, String snippet, String autoShow, String pinIconId) {

        this.outer = outer;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.autoShow = autoShow;
        this.pinIconId = pinIconId;
    }

    @Override
    public final LatLng a() {
        return this.position;
    }
}

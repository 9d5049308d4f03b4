package za.co.selvevo.connect.itt.gui.widget.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Consumes marker clicks so the map's default marker handling is skipped.
 */
final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

    private final MapPickerControl owner;

    MarkerClickListener(MapPickerControl owner) {
        super();
        this.owner = owner;
    }

    /**
     * Returning true stops the default centring on the marker and opening of its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }
}

/*
 * Shows a map screen with built-in zoom controls and one marker overlay at a fixed coordinate.
 * onCreate finds the MapView, switches the window to the RGBA_8888 pixel format, and builds the
 * marker from a hard-coded "lat,lng" string. It then centers the map at 0,0 with zoom 18 and
 * animates to the marker. The other lifecycle methods only log and forward to the superclass.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import unnamed.Logger;
import unnamed.MarkerOverlay;

import za.co.selvevo.connect.itt.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;

/**
 * <code>TemplateMap</code>.
 */
public class TemplateMap extends ZoneActivity {

    private static final String tag = TemplateMap.class.getSimpleName();
    /**
     * Both are set in onCreate, with the controller taken from this map view.
     */
    private MapView mapView;
    private MapController mapController;

    /**
     * Default (only) Constructor.
     */
    public TemplateMap() {
        super(R.layout.zone_template_map_view, (byte) 0);
    }

    /**
     * Zone entry point.
     *
     * @param savedInstanceState state
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = (MapView) findViewById(R.id.mapview);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only the pixel format changes when
        // they are set back.
        params.copyFrom(getWindow().getAttributes());
        params.format = PixelFormat.RGBA_8888;
        this.getWindow().setAttributes(params);

        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();

        final GeoPoint center = new GeoPoint(0, 0);

        final List<Overlay> mapOverlays = mapView.getOverlays();
        final Drawable drawable = getResources().getDrawable(R.drawable.marker);
        final String point = "-26.08327,27.9660";
        // Splitting on the comma gives latitude at index 0 and longitude at index 1.
        final String[] coords = point.split(",");
        Logger.debug(tag, "point : "+coords[0]+","+coords[1]);

        final MarkerOverlay overlay = new MarkerOverlay(drawable, this);
        // GeoPoint takes integer microdegrees: -26.08327 × 1E6 is about -26083270 and 27.9660 ×
        // 1E6 is about 27966000, with the int cast dropping any fraction.
        final GeoPoint geoPoint = new GeoPoint((int) (Double.valueOf(coords[0]) * 1E6), (int) (Double.valueOf(coords[1]) * 1E6));
        final OverlayItem overlayItem = new OverlayItem(geoPoint, "Test", "test");
        overlay.addItem(overlayItem);
        mapOverlays.add(overlay);

        // The map starts at 0,0 and the animateTo call below then moves it to the marker at this
        // zoom level.
        mapController.setCenter(center);
        mapController.setZoom(18);

        mapController.animateTo(geoPoint);
    }

    /**
     * Logs and forwards onDestroy.
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Logs and forwards onPause.
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Logger.debug(tag, "onPause");
        super.onPause();
    }

    /**
     * Logs and forwards onResume.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Logs the inherited state before forwarding.
        Logger.debug(tag, "onResume [" + state + "]");
        super.onResume();
    }
}

/*
 * Map helpers: degree-to-radian conversion, and a zoom level derived from a fixed circle radius.
 */
package za.co.selvevo.connect.itt.gui.widget.map;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public final class MapUtils {

    static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * Adds a transparent-stroked circle of radius 4000 m at latLon and turns the radius into a
     * zoom of 16 - log2(radius / 500): 4000 / 500 = 8, log2 8 = 3, so the zoom is 13.
     */
    public static int computeZoom(GoogleMap map, LatLng latLon) {
        Circle circle = map.addCircle(new CircleOptions().center(latLon).radius(4000).strokeColor(Color.TRANSPARENT));
        circle.setVisible(true);
        if (circle != null) {
            double radius = circle.getRadius();
            double scale = radius / 500;
            return (int) (16 - Math.log(scale) / Math.log(2));
        } else {
            return 10;
        }
    }
}

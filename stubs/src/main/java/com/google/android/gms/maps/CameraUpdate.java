/* Stand-in for Google Play services maps (com.google.android.gms.maps): only the members the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: a new target, and a new zoom unless it keeps the current one (zoom < 0), or
 * bounds to fit into a width x height view less padding.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom < 0 ? current.zoom : zoom);
        }
        // Web Mercator: the world is 256 * 2^zoom pixels wide.
        double lngFraction = Math.max(1e-9, (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0);
        double latFraction = Math.max(1e-9, (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI));
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double z = Math.min(Math.log(w / 256.0 / lngFraction), Math.log(h / 256.0 / latFraction)) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, z)));
    }

    static double mercator(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }
}

/* Stand-in for Google Play services maps (com.google.android.gms.maps): only the members the app calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

/**
 * A fragment holding one GoogleMap; its view draws the visible markers as dots around the camera
 * target (Web Mercator at the camera zoom) and passes a tap near a marker to the map.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), map);
    }

    static final class MapSurface extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE0));
            paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        }

        private float[] toScreen(Marker marker) {
            CameraPosition camera = map.getCameraPosition();
            double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
            double dx = (marker.getPosition().longitude - camera.target.longitude) / 360.0 * scale;
            double dy = (CameraUpdate.mercator(camera.target.latitude) - CameraUpdate.mercator(marker.getPosition().latitude)) / (2 * Math.PI) * scale;
            return new float[] { (float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy) };
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = 6 * getResources().getDisplayMetrics().density;
            // Only markers are drawn, as plain dots; circles, icons and map tiles never are,
            // unlike the real map.
            for (Marker marker : map.markers) {
                if (marker.isVisible() && marker.getPosition() != null) {
                    float[] p = toScreen(marker);
                    canvas.drawCircle(p[0], p[1], radius, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float reach = 24 * getResources().getDisplayMetrics().density;
                for (Marker marker : map.markers) {
                    if (marker.isVisible() && marker.getPosition() != null) {
                        float[] p = toScreen(marker);
                        if (Math.abs(p[0] - event.getX()) < reach && Math.abs(p[1] - event.getY()) < reach) {
                            // The listener's answer is ignored, so no info window opens when it
                            // returns false, as one does on the real map.
                            map.tapMarker(marker);
                            break;
                        }
                    }
                }
            }
            // Every touch is consumed and none pans or zooms the camera, unlike the real map's
            // gestures.
            return true;
        }
    }
}

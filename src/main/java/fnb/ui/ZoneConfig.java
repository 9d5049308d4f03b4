/*
 * Holds two tables of tunable levels whose built-in defaults loadSettings can overwrite from
 * UiStateCache settings. It also has a helper that shows a loaded image, or a default icon when
 * none loads.
 */
package fnb.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import fnb.adapter.NavBarAdapter;
import fnb.cache.ImageLoader;
import fnb.cache.UiStateCache;

import za.co.selvevo.connect.session.R;

public class ZoneConfig {
    private static final String TAG = ZoneConfig.class.getSimpleName();

    public NavBarAdapter adapter;

    public int[] thresholds = {
            200, 100, 50, 30, 10
    };

    public double[] distances = {
            2000d, 1000d, 500d, 100d, 50d
    };

    public static void loadImage(ImageView imageView, String imageId, ImageLoader imageLoader) {
        Bitmap img = imageLoader.getBitmap(imageId);
        if(imageView == null)
            return;
        if(img != null)
            imageView.setImageBitmap(img);
        else
            imageView.setImageResource(R.drawable.default_btn_icon);
    }

    public final void loadSettings(UiStateCache cache) {
        if(cache == null)
            return;
        // Each slot reads the setting at the same index of the UiStateCache key arrays; a value is
        // accepted only if it is all digits, so "-5" or an empty string keeps the default.
        for(int i=0; i<thresholds.length; i++) {
            String s = cache.getSettingValue(UiStateCache.voipSignalLevels[i]);
            if(s != null && s.matches("\\d+"))
                thresholds[i] = Integer.parseInt(s);
        }
        for(int i=0; i<distances.length; i++) {
            String s = cache.getSettingValue(UiStateCache.gpsAccuracyLevels[i]);
            // Decimals such as "12.5" or "12." are accepted here, but a leading dot such as ".5"
            // is not.
            if(s != null && s.matches("\\d+(\\.\\d*)?"))
                distances[i] = Double.parseDouble(s);
        }
    }

}

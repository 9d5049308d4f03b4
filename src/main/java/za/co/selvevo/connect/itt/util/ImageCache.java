package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmaps in memory by key. A miss asks the subclass to create the bitmap, which is kept when
 * there is one; a removed bitmap is handed to entryRemoved.
 */
public abstract class ImageCache {

    public final Map<String, Bitmap> entries = new ConcurrentHashMap<String, Bitmap>();

    protected abstract Bitmap create(String key, String data);

    protected void entryRemoved(Bitmap bitmap) {
    }

    public Bitmap get(String key, Context context, String dpiSuffix) {

        if (key == null) {
            return null;
        }
        Bitmap bitmap = entries.get(key);
        if (bitmap == null) {
            bitmap = create(key, dpiSuffix);
            if (bitmap != null) {
                entries.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap, Context context) {

        entries.put(key, bitmap);
    }

    public void remove(String key) {

        entryRemoved(entries.remove(key));
    }
}

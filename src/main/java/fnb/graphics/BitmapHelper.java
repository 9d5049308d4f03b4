package fnb.graphics;

import android.graphics.Bitmap;

/** Readies a bitmap before it is queued for the watch. */
public final class BitmapHelper {
    public static void prepare(Bitmap bitmap) {
        bitmap.prepareToDraw();
    }
}

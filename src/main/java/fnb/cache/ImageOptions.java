/*
 * Shared decoding options: no density scaling and full 32-bit ARGB pixels for every decoded icon.
 */
package fnb.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class ImageOptions extends BitmapFactory.Options {
    ImageOptions()
    {
        this.inScaled = false;
        this.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.inPurgeable = true;
        this.inInputShareable = true;
    }
}

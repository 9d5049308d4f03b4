/*
 * Memory cache of decoded bitmaps that builds missing entries from the owning loader's encoded
 * bytes and recycles entries as they are removed.
 */
package fnb.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import za.co.selvevo.connect.itt.util.ImageCache;

public final class ImageMemoryCache extends ImageCache {

    private final ImageLoader owner;

    ImageMemoryCache(final ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    protected final Bitmap create(final String key, final String data) {
        // Blank or whitespace-only keys yield null without touching the loader, and bytes that
        // fail to decode also yield null.
        if(key != null && !key.matches("\\s*")) {
            final byte[] encodedImage = owner.create(key, data);
            if (encodedImage != null)
                return BitmapFactory.decodeByteArray(encodedImage, 0, encodedImage.length, ImageLoader.DECODE_OPTIONS);
        }
        return null;
    }

    @Override
    protected final void entryRemoved(final Bitmap bitmap) {
        if(bitmap != null) {
            bitmap.recycle();
        }
    }
}

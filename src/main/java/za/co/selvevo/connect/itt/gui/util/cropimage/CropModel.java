package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.graphics.Rect;

/**
 * The crop area chosen on the image, in bitmap pixels, kept within the image and to its aspect
 * ratio (0 = free).
 */
final class CropModel {
    final Rect imageRect;
    final Rect cropRect;
    final int aspectX, aspectY;

    CropModel(Rect imageRect, Rect cropRect, int aspectX, int aspectY) {
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    Rect getCropRect() {
        return new Rect(cropRect);
    }

    /** Moves the crop area by dx/dy bitmap pixels, stopping at the image edges. */
    void moveBy(int dx, int dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }
}

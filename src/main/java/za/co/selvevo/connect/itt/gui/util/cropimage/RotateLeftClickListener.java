/*
 * Rotates the source bitmap by -90 degrees into a new bitmap and frees the old one. The view is
 * given the new bitmap without a crop area, and loadRunnable is run again.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * Turns the image a quarter left and places a new starting crop area.
 */
final class RotateLeftClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    RotateLeftClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        Bitmap source = activity.sourceBitmap;
        activity.sourceBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The old bitmap is recycled only after the new one has been created from it.
        source.recycle();
        // true drops the crop area, whose rectangle used the old, unswapped width and height.
        activity.cropImageView.setImageBitmapResetBase(activity.sourceBitmap, true);
        activity.loadRunnable.run();
    }
}

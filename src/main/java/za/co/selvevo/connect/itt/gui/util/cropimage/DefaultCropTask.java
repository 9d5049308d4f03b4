/*
 * Builds the CropModel from the source bitmap's size and the activity's aspect ratio. It then
 * hands that model to both the activity and the crop view and requests a redraw.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.graphics.Rect;

/**
 * Places the starting crop area: four fifths of the shorter side, to the requested aspect ratio,
 * centred on the image.
 */
final class DefaultCropTask implements Runnable {
    final CropImageActivity activity;

    DefaultCropTask(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int width = activity.sourceBitmap.getWidth();
        int height = activity.sourceBitmap.getHeight();
        int cropWidth = Math.min(width, height) * 4 / 5;
        int cropHeight = cropWidth;
        // If either aspect value is 0, the area stays square.
        if (activity.aspectX != 0 && activity.aspectY != 0) {
            if (activity.aspectX > activity.aspectY) {
                // Example: a 1000x600 bitmap at 16:9 gives width 600*4/5=480 and height
                // 480*9/16=270, so left=(1000-480)/2=260 and top=(600-270)/2=165.
                cropHeight = cropWidth * activity.aspectY / activity.aspectX;
            } else {
                // A taller-than-wide ratio keeps the height and narrows the width; integer
                // division rounds down.
                cropWidth = cropHeight * activity.aspectX / activity.aspectY;
            }
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        activity.cropHighlight = new CropModel(new Rect(0, 0, width, height),
                new Rect(left, top, left + cropWidth, top + cropHeight), activity.aspectX, activity.aspectY);
        activity.cropImageView.model = activity.cropHighlight;
        activity.cropImageView.invalidate();
    }
}

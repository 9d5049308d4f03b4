/*
 * Holds the activity and an already cropped bitmap, and when run hands both to the static
 * CropImageActivity.saveOutput.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.graphics.Bitmap;

/**
 * Writes the cropped image out under the progress dialog.
 */
final class SaveImageTask implements Runnable {
    final CropImageActivity activity;
    final Bitmap croppedImage;

    SaveImageTask(CropImageActivity activity, Bitmap croppedImage) {
        this.activity = activity;
        this.croppedImage = croppedImage;
    }

    @Override
    public void run() {
        CropImageActivity.saveOutput(activity, croppedImage);
    }
}

/*
 * The cancel button of the crop screen reports RESULT_CANCELED to the caller and closes the
 * activity.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.app.Activity;
import android.view.View;

/**
 * Leaves the crop screen without a crop.
 */
final class DiscardClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    DiscardClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result has to be set before finish for the caller to receive it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}

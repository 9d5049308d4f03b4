/*
 * The save button of the crop screen passes its activity to the static
 * CropImageActivity.onSaveClicked.
 */
package za.co.selvevo.connect.itt.gui.util.cropimage;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    SaveClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CropImageActivity.onSaveClicked(activity);
    }
}

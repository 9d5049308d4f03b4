/*
 * Opens the date picker's dialog when its spinner is touched, so the spinner's own dropdown never
 * opens.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class DatePickerTouchListener implements View.OnTouchListener {
    final DatePickerControl control;
    final Activity activity;

    DatePickerTouchListener(final DatePickerControl control, final Activity activity) {
        this.control = control;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both lift and move open the dialog, and the isShowing check stops repeated MOVE events
        // from showing it again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (control.datePickerDialog != null && !control.datePickerDialog.isShowing()) {
                control.datePickerDialog.show();
            }
        }
        // Returning true consumes every touch, so the spinner never handles it itself.
        return true;
    }
}

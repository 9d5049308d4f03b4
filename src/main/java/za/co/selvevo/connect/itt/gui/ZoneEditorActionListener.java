/*
 * Turns the keyboard's enter, go or done action in a text field into a tap on the screen's right
 * taskbar button, but only when that button is tagged SUBMIT. The soft keyboard is hidden first,
 * and these actions are consumed.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;

public final class ZoneEditorActionListener implements TextView.OnEditorActionListener {
    final ZoneActivity activity;

    public ZoneEditorActionListener(ZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View rightButton = this.activity.findViewById(R.id.taskbar_right);
        switch (actionId) {
            case 0:
                // Unspecified action 0 arrives from a hardware enter as a down and an up event;
                // acting only on the down (or a null event) submits once, while the up is still
                // consumed.
                if (event == null || event.getAction() == 0) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (rightButton != null && "SUBMIT".equals(rightButton.getTag(R.string.TYPE))) {
                        this.activity.onClick(rightButton);
                    }
                }
                result = true;
                break;
            // Go (2) and Done (6) come from the soft keyboard.
            case 2:
            case 6:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (rightButton != null && "SUBMIT".equals(rightButton.getTag(R.string.TYPE))) {
                    this.activity.onClick(rightButton);
                }
                result = true;
                break;
        }
        return result;
    }
}

package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * Lets a focused text area scroll its own content instead of its parent.
 */
final class TextAreaTouchListener implements View.OnTouchListener {

    final TextAreaControl owner;

    TextAreaTouchListener(TextAreaControl owner) {

        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        // Disallow ScrollView to intercept touch events.
        ViewParent scrollView = v.getParent();

        // Let the focused field scroll itself once its text exceeds the visible rows
        if (((EditText) v).getLineCount() > owner.maxLines && v.isFocused()) {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        // Returning false leaves the event to the EditText for cursor placement and scrolling.
        // With maxLines at -1, any focused field qualifies.
        return false;
    }
}

/*
 * Detects presses on an EditText's right-hand compound drawable and runs a click or long-click
 * action for them. onTouch marks a press that lands within the drawable's width plus padding from
 * the right edge, and makes the view unfocusable so that press does not give it focus. onLongClick
 * runs the long-click action only while that mark is set. On release or cancel the mark is
 * cleared, a release inside the same area runs the click action, and a posted FocusRestorer makes
 * the view focusable again.
 */
package za.co.selvevo.connect.itt.gui.widget;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class DrawableTouchListener implements View.OnLongClickListener, View.OnTouchListener
{
    private Runnable clickAction;
    private EditText editText;
    private boolean drawableTouched;
    private boolean focusDropped;
    private Runnable longClickAction;

    public DrawableTouchListener(EditText editText, Runnable clickAction, Runnable longClickAction)
    {
        this.editText = editText;
        this.drawableTouched = false;
        this.clickAction = clickAction;
        this.longClickAction = longClickAction;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        if (drawableTouched)
        {
            if (longClickAction != null)
            {
                longClickAction.run();
            }

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            drawableTouched = false;
        }
        // Returning false leaves the event to the view's own handling as well.
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Example: in a 500px-wide field with a 40px drawable and 10px drawable padding, any
            // press at x >= 450 counts as on the drawable; index 2 of getCompoundDrawables is the
            // right-hand drawable.
            if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width() - editText.getCompoundDrawablePadding()))
            {
                v.setFocusable(false);
                focusDropped = true;
                drawableTouched = true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            drawableTouched = false;

            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width() - editText.getCompoundDrawablePadding()))
            {
                editText.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                if (clickAction != null)
                {
                    clickAction.run();
                }
            }

            if (focusDropped)
            {
                focusDropped = false;
                // Posted rather than run at once, so focusability comes back only after the
                // current event has been handled.
                editText.post(new FocusRestorer(this, v));
            }
        }
        return false;
    }
}

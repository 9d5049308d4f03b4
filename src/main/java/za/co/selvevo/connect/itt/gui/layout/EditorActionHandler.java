/*
 * Reacts to keyboard action keys on a form's text fields; FormLayout.buildForm attaches one
 * instance to each text input field. Enter, Go and Next call advanceFocus, which walks the
 * layout's entries in table order and posts a ShowKeyboardRunnable to focus the next eligible
 * field, or hides the keyboard when the focused field is the last eligible one. Done submits the
 * control's submitAction through its zoneActivity when one is set; otherwise it hides the keyboard
 * unless a read-only, required control lies on the chain from the parent control to this one.
 */
package za.co.selvevo.connect.itt.gui.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.controls.TextInputControl;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class EditorActionHandler implements EditText.OnEditorActionListener {
    final FormLayout formLayout;
    final EditText text;
    final Activity activity;
    final TextInputControl  control;
 
    EditorActionHandler(final FormLayout    formLayout,
                        final EditText      text,
                        final Activity      activity,
                        final TextInputControl control) {
        this.formLayout = formLayout;
        this.text = text;
        this.activity = activity;
        this.control  = control;
    }
 
    //--------------------------------------------------------------------------------------------

    private static boolean advanceFocus(final FormLayout formLayout, final Activity a) {
        // Finds the field after the focused one in a single pass: lastEditText is set when the
        // focused field is met, and the next eligible field after it receives the posted focus.
        boolean advanced = false;
        EditText  lastEditText = null;
        EditText  editText;
 
        // Only entries that have a view, whose control reports both isReadOnly and isRequired, and
        // whose view holds an R.id.field take part.
        for (final FormEntry entry : formLayout.entries) {
            final View v = entry.view;
            final TemplateControl t = entry.control;

            if (null == v ||
                !t.isReadOnly() ||
                !t.isRequired() ||
                null == (editText = (EditText) v.findViewById(R.id.field))) {
                continue;
            }
 
            // Example: eligible fields A, B and C with B focused. A is skipped, B sets
            // lastEditText, C gets the posted focus, and the loop stops.
            if (editText.hasFocus()) {
                lastEditText = editText;
            } else if (lastEditText != null) {
                // Move focus to the field after the focused one and show the keyboard.
                new Handler().post(new ShowKeyboardRunnable(formLayout, editText, a));
                // Setting advanced stops the scan and skips the hide step below; the focus change
                // itself runs later, when the posted runnable executes.
                advanced = true;
                break;
            }
        }

        // If the focus has been left on the last field,
        // hide the keyboard and keep focus there.
        if (!advanced && lastEditText != null) {
            ((InputMethodManager)
            lastEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(lastEditText.getWindowToken(), 0);
            // True here means the action is consumed and focus stays on the last eligible field.
            return true;
        }

        // False is returned both when no eligible field has focus and after a move was posted.
        return false;
    }

    @Override
    public final boolean onEditorAction(final TextView v,
                                        final int      actionId,
                                        final KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_NULL:

                // A hardware Enter key reports a down and an up event, and only ACTION_DOWN goes
                // on, so one press moves focus once. A null event goes on as well.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // Multi-lined text keeps the enter key for new lines; otherwise
                // advance focus to the next available field.
                return (text.getInputType() & InputType.TYPE_MASK_FLAGS) ==
                       InputType.TYPE_TEXT_FLAG_MULTI_LINE ?

                       false :

                       advanceFocus(formLayout, activity);

            // Go and Next behave the same as Enter on a single-line field.
            case EditorInfo.IME_ACTION_GO:
                return advanceFocus(formLayout, activity);

            case EditorInfo.IME_ACTION_NEXT:
                return advanceFocus(formLayout, activity);

            case EditorInfo.IME_ACTION_DONE:
                // With a non-blank submitAction the form is submitted under the control's
                // parentId, and the keyboard is left as it is.
                if (ViewUtils.isNotBlank(control.submitAction)) {
                    // If a direct handler for a form exists, call it and forget about the
                    // rest.
                    control.zoneActivity.submit(
                            control.submitAction, control.parentId);
                    return true;
                }

                final TemplateControl parentControl = control.parentControl;

                // Check whether any read-only, required fields remain.
                boolean foundField = false;
 
                // Follows getChildControl links from the parent until this control or the end of
                // the chain. For P -> X -> this, only P and X are checked; a null parentControl
                // skips the loop, so the keyboard is hidden.
                for (TemplateControl tail = parentControl;
                                     tail != null && tail != control;
                                     tail  = tail.getChildControl()) {
                    if (tail.isReadOnly() && tail.isRequired()) {
                        foundField = true;
                        break;
                    }
                }
 
                // If there are no additional read-only fields, close the keyboard.
                if (!foundField) {
                    ((InputMethodManager)
                        v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // Done is always reported as consumed, whether or not the keyboard was hidden.
                return true;
        }

        // Other action ids are left to the platform's default handling.
        return false;
    }
}

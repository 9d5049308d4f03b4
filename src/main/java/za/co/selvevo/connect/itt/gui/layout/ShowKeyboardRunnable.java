/*
 * Run from a posted message by EditorActionHandler to move focus to the next form field and bring
 * up the soft keyboard after the current editor action has been handled.
 */
package za.co.selvevo.connect.itt.gui.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    final FormLayout formLayout;
    final EditText  editText;
    final Activity  activity;
    
    ShowKeyboardRunnable(final FormLayout formLayout,
                        final EditText  editText,
                        final Activity  activity) {
        this.formLayout = formLayout;
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Focus is requested first so the keyboard targets editText; toggleSoftInput shows the
        // keyboard when it is hidden and hides it when it is shown.
        editText.requestFocus();
        ((InputMethodManager) activity.
            getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}

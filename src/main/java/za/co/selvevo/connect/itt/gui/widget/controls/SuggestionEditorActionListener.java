/*
 * Handles Enter, Go and Next from the suggestion field's keyboard by deciding whether to hide the
 * soft keyboard. Each of the three actions walks the control chain that starts at the owner's
 * parentControl and follows getChildControl, stopping at null or at the owner. If a control on
 * that path is both read-only and required, the keyboard stays up and the action is left
 * unhandled; otherwise the keyboard is hidden and the action is reported as consumed.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import za.co.selvevo.connect.itt.gui.widget.TemplateControl;

final class SuggestionEditorActionListener implements TextView.OnEditorActionListener {

    final SuggestionTextControl owner;
    SuggestionEditorActionListener(SuggestionTextControl owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean outHandling = false;
        boolean inHandling = false;
        switch (actionId) {
            case EditorInfo.IME_NULL:
                TemplateControl m;
                // Plain Enter arrives as IME_NULL with a key event; only the key-down is acted on,
                // so the matching key-up is not handled a second time, while a null event passes
                // through.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    break;
                }
                // The flag bits must equal exactly the multi-line flag for Enter to be left alone;
                // a field with multi-line plus another flag, such as cap sentences, gets the
                // keyboard handling instead.
                if ((owner.inputField.getInputType() & InputType.TYPE_MASK_FLAGS) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                    break;
                }
                m = owner.parentControl;
                inHandling = false;
                // A SuggestionTextControl reports both read-only and required, so meeting another
                // one on the chain keeps the keyboard open.
                while (m != null && m != owner) {
                    if (m.isReadOnly() && m.isRequired()) {
                        inHandling = true;
                        break;
                    }
                    m = m.getChildControl();
                }
                if (!inHandling) {
                     InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Returning true tells the framework the action is consumed, so the editor's
                    // default handling for it does not run.
                    outHandling = true;
                }
                break;
            case EditorInfo.IME_ACTION_GO:
                m = owner.parentControl;
                inHandling = false;
                while (m != null && m != owner) {
                    if (m.isReadOnly() && m.isRequired()) {
                        inHandling = true;
                        break;
                    }
                    m = m.getChildControl();
                }
                if (!inHandling) {
                     InputMethodManager imm2 = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    outHandling = true;
                }
                break;
            case EditorInfo.IME_ACTION_NEXT:
                m = owner.parentControl;
                inHandling = false;
                while(m != null && m != owner) {
                    if (m.isReadOnly() && m.isRequired()) {
                        inHandling = true;
                        break;
                    }
                    m = m.getChildControl();
                }
                if (!inHandling) {
                     InputMethodManager imm3 = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm3.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    outHandling = true;
                }
                break;
        }
        return outHandling;
    }
}

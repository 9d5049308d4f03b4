/*
 * Clear-button handler that empties the owner's input field; the field's text watcher then sees
 * the empty text and hides the clear button.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    final SuggestionTextControl owner;

    ClearClickListener(SuggestionTextControl owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View v) {
        owner.inputField.setText("");
    }
}

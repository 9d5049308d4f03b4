/*
 * Resets the list search. It clears and unfocuses the search text, hides the search bar through
 * ViewUtils and closes the soft keyboard.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class SearchClearClickListener implements View.OnClickListener {

    final TemplateListViewActivity activity;

    SearchClearClickListener(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EditText searchEdit = (EditText) this.activity.findViewById(R.id.searchText);
        searchEdit.clearFocus();
        searchEdit.setText("");
        ViewUtils.hide(this.activity, this.activity.findViewById(R.id.searchBar));
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, so the keyboard for that field's window is closed.
        // Flags 0 requests no special hiding behavior.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
}

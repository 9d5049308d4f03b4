/*
 * Only afterTextChanged acts. On every edit it passes the whole current text, not just the changed
 * range, to setSearchQuery, so deleting and pasting refilter the list as typing does.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the list with the search bar's text as it is typed.
 */
final class SearchTextWatcher implements TextWatcher {

    final TemplateListViewActivity activity;

    SearchTextWatcher(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.setSearchQuery(s.toString());
    }
}

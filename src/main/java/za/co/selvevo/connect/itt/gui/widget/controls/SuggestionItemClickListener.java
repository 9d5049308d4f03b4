/*
 * Reacts to picking a suggestion: the row whose value equals the owner's noData marker clears the
 * field, and any other row submits the owner's selectedUiId and parent through the hosting
 * ZoneActivity.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final SuggestionTextControl owner;
    final Activity activity;
    SuggestionItemClickListener(SuggestionTextControl owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        SuggestionItem o = (SuggestionItem) adapter.getItemAtPosition(position);
        // The noData row is checked first, so it never submits; a submit also needs both
        // selectedUiId and parent to pass isNotBlank, and the activity must be a ZoneActivity for
        // the cast.
        if (ViewUtils.isNotBlank(o.value) && o.value.equals(owner.noData)) {
            owner.inputField.setText("");
        } else if (ViewUtils.isNotBlank(owner.selectedUiId) && ViewUtils.isNotBlank(owner.parent)) {
            ((ZoneActivity)activity).submit(owner.selectedUiId, owner.parent);
        }
    }
}

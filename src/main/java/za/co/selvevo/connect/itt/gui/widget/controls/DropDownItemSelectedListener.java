/*
 * Handles a pick in the dropdown's spinner. It tags the spinner and its parent view with the
 * control's key, the chosen entity's id and the parent name, sends a dynamic request unless a
 * programmatic selection asked to skip one, and records the selected key on the control.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.widget.AdapterView;

import fnb.listitem.ListItem;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class DropDownItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final DropDownControl control;
    final NoDefaultSpinner spinner;

    DropDownItemSelectedListener(final DropDownControl control, final NoDefaultSpinner spinner) {
        this.control = control;
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ListItem listItem = (ListItem) adapterView.getItemAtPosition(position);
        DataEntity entity = listItem.getEntity();
        // A row without an entity leaves the earlier tags unchanged.
        if (entity != null) {
            spinner.setTag(R.string.KEY, control.key);
            spinner.setTag(R.string.VALUE, entity.id);
            // The spinner's parent gets the same three tags, so the value can be read from either
            // view.
            spinner.setTag(R.string.PARENT, control.parentName);
            ((View) spinner.getParent()).setTag(R.string.KEY, control.key);
            ((View) spinner.getParent()).setTag(R.string.VALUE, entity.id);
            ((View) spinner.getParent()).setTag(R.string.PARENT, control.parentName);
        }
        if (control.callback != null && control.enabled && ViewUtils.isNotBlank(control.dynamicRequestType)) {
            // suppressSelection skips exactly one request: the flag is cleared here, and the next
            // selection sends as normal.
            if (!control.suppressSelection) {
                control.callback.onDynamicRequest("formcontrol", control.parentName, control.dynamicRequestType);
            } else {
                control.suppressSelection = false;
            }
        }

        // selectedValue comes from getSelectedItem, not the row at position, and is updated even
        // when no request is sent.
        Object selectedItem = adapterView.getSelectedItem();
        if (selectedItem instanceof ListItem) {
            ListItem selectedListItem = (ListItem) selectedItem;
            control.selectedValue = selectedListItem.getKey();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}

/*
 * Relays a user's check change from CheckBoxControl's box. It records the new state on the
 * control's root view and, when the control has a callback, reports it as an item change and may
 * trigger a dynamic request.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.widget.CompoundButton;

import fnb.model.Item;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CheckBoxControl control;
    final View view;

    CheckedChangeListener(final CheckBoxControl control, final View view) {
        this.control = control;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is written even when there is no callback, so VALUE always matches the box.
        view.setTag(R.string.VALUE, String.valueOf(isChecked));
        if (control.callback != null) {
            // The Item carries updateControlKey, the state as "true" or "false", and the control's
            // key, in that order.
            control.callback.onItemChanged(new Item(control.updateControlKey, String.valueOf(isChecked), control.key));
            // A dynamic request needs both an enabled control and a non-blank request type.
            if (control.enabled && ViewUtils.isNotBlank(control.dynamicRequestType)) {
                control.callback.onDynamicRequest("formcontrol", control.parentName, control.dynamicRequestType);
            }
        }
    }
}

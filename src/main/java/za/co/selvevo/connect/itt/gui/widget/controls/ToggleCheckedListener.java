package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import fnb.model.Item;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Keeps the VALUE tag and the label in step with the switch and reports each change.
 */
final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ToggleControl owner;
    final View view;
    final TextView label;

    ToggleCheckedListener(ToggleControl owner, View view, TextView label) {
        this.owner = owner;
        this.view = view;
        this.label = label;
    }

    /**
     * Sets the view tag value depending on the selected state of the switch. Also sets the label to trueText if checked or to falseText
     * otherwise. If there is a callback defined the key, value and updateControlKey are sent via the defined callback.
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCheckedChanged(CompoundButton component, boolean b) {

        // Produces "true" or "false", the same form that createView tests with "true".equals.
        String value = String.valueOf(b);
        view.setTag(R.string.VALUE, value);

        label.setText((b) ? owner.trueText : owner.falseText);

        if (owner.callback != null) {

            owner.callback.onValueChanged(new Item(owner.updateControlKey, value, owner.key));

            // A dynamic request is sent on every toggle, but only while enabled and with a dynamic
            // request type set.
            if (owner.enabled && ViewUtils.isNotBlank(owner.dynamicRequestType)) {

                owner.callback.onDynamicRequest("formcontrol", owner.parentId, owner.dynamicRequestType);
            }
        }
    }
}

package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fnb.model.Item;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * Keeps the control's VALUE tag in step with the checked button and reports each change to the
 * owner's callback.
 */
final class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * Reference to the parent control
     */
    final RadioGroupControl owner;
    /**
     * The root view of the control; it receives the key of the checked button as its value
     */
    final View root;

    /**
     * Creates an instance of the listener
     *
     * @param owner the control that owns the radio group
     * @param root the root view of the control
     */
    RadioGroupCheckListener(RadioGroupControl owner, View root) {
        this.owner = owner;
        this.root = root;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {

        int len_byGroup = radioGroup.getChildCount();

		/* Executed every time the checked button changes.
         *  Finds the button with the given id and stores its key as the control value. */

        for (int j = 0; j < len_byGroup; j++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(j);

            int rid = rb.getId();
            // The id -1, sent when the check is cleared, matches no button because ids start at 1,
            // so nothing is stored or reported.
            if (rid == i) {
                boolean state = rb.isChecked();

                // Only a checked button writes its key. The callback gets the state as "true" or
                // "false" either way.
                if (state) {
                    String value = (String) rb.getTag(R.string.KEY);
                    root.setTag(R.string.VALUE, value);
                }
                // Without a callback the VALUE tag is still updated, but no change is reported and
                // no request is made.
                if (owner.callback != null) {
                    owner.callback.onValueChanged(new Item(owner.updateControlKey, String.valueOf(state), owner.key));

                    //making request to the server only if the control has not been disabled
                    if(owner.enabled && ViewUtils.isNotBlank(owner.dynamicRequestType)) {
                        owner.callback.requestUpdate("formcontrol", owner.parentKey, owner.dynamicRequestType);
                    }
                }
                // Ids are unique among the buttons, so the first match ends the search.
                return;
            }
        }
    }
}

/*
 * Reacts to a user toggling an HTML checkbox. It records the new state as "true" or "false" on the
 * row view's VALUE tag and reports it to the owning control's callback. For an enabled control
 * with a dynamic request type, it also asks the callback to refresh the parent form control.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.view.View;
import android.widget.CompoundButton;

import fnb.model.Item;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class CheckboxChangeListener implements CompoundButton.OnCheckedChangeListener {

	final HtmlCheckboxControl owner;
	final View view;
	
	CheckboxChangeListener(HtmlCheckboxControl owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is written before the callback test, so the row keeps its state even when no
		// callback is attached.
		view.setTag(R.string.VALUE, String.valueOf(isChecked));

		if (owner.callback != null) {
			owner.callback.onItemChanged(new Item(owner.updateControlKey, String.valueOf(isChecked), owner.key));

			// Enabled?
			if (owner.enabled) {
				if (ViewUtils.isNotBlank(owner.dynamicRequestType))
					owner.callback.onControlChanged("formcontrol", owner.parent, owner.dynamicRequestType);
			}
		}
	}

}

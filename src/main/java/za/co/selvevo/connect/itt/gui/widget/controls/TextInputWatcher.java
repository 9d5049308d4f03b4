/*
 * Mirrors each edit of a text control's field into its root view's VALUE tag. When the control has
 * a callback, it reports the new text as an Item carrying the control's updateControlKey and key.
 * An enabled control with a non-blank dynamic request type then also triggers a "formcontrol"
 * dynamic request for its parentId.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import fnb.model.Item;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class TextInputWatcher implements TextWatcher {

    final TextInputControl owner;
    final View view;

    TextInputWatcher(TextInputControl owner, View view) {

        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {

        // The tag is updated even when no callback is registered.
        view.setTag(R.string.VALUE, s.toString());

        if (owner.callback != null) {

            // The value change is reported before any dynamic request, on every edit, including
            // programmatic setText calls.
            owner.callback.onValueChanged(new Item(owner.updateControlKey, s.toString(), owner.key));

            if (owner.enabled && ViewUtils.isNotBlank(owner.dynamicRequestType)) {

                owner.callback.onDynamicRequest("formcontrol", owner.parentId, owner.dynamicRequestType);
            }
        }
    }
}

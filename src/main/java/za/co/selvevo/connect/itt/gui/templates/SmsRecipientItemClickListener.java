/*
 * Adds the contact picked from the recipient suggestions as a recipient and empties the entry
 * field.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;
import android.widget.AdapterView;

import za.co.selvevo.connect.itt.util.ViewUtils;

final class SmsRecipientItemClickListener implements AdapterView.OnItemClickListener {
    final TemplateSMSComposeActivity activity;

    SmsRecipientItemClickListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the field's own adapter at the clicked position.
        ContactItem ci = (ContactItem) this.activity.contactAddField.getAdapter().getItem(position);
        this.activity.contactAddField.setText("");
        // The field is cleared even when the contact has no number; in that case no recipient is
        // added.
        if (!ViewUtils.isBlankOrNull(ci.number)) {
            this.activity.addRecipient(null, ci.name, ci.number, true);
        }
    }
}

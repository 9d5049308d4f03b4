/*
 * Re-evaluates the send and media buttons of the SMS compose screen after every text change.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;

import za.co.selvevo.connect.itt.util.SimpleTextWatcher;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class SmsTextWatcher extends SimpleTextWatcher {
    final TemplateSMSComposeActivity activity;

    SmsTextWatcher(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean recipientsCountOk = true;
        // Nothing changes while messageEdit is null.
        if (this.activity.messageEdit != null) {
            boolean canSend;
            if (TextUtils.isEmpty(this.activity.messageEdit.getText())) {
                // With empty text, only send is disabled; the media button keeps its last state.
                this.activity.sendButton.setEnabled(false);
            } else {
                int length = ViewUtils.lengthWithNewlines(this.activity.messageEdit.getText().toString().toCharArray());
                // Send needs a positive measured length and at least one recipient.
                if (length <= 0 || this.activity.getRecipients().size() <= 0) {
                    canSend = false;
                } else {
                    canSend = true;
                }
                this.activity.sendButton.setEnabled(canSend);
                if (this.activity.getRecipients().size() <= 0) {
                    recipientsCountOk = false;
                }
                // Media depends only on the recipient count; text with no recipients disables both
                // buttons.
                this.activity.mediaButton.setEnabled(recipientsCountOk);
            }
        }
    }
}

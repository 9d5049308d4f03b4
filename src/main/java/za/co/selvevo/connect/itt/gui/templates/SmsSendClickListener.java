/*
 * Sends the composed SMS through the activity's sendMessage when the send button is clicked.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class SmsSendClickListener implements View.OnClickListener {
    final TemplateSMSComposeActivity activity;

    SmsSendClickListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.sendMessage();
    }
}

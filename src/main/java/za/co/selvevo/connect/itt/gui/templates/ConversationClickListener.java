/*
 * Sends the conversation message on click by delegating to the activity's static sendMessage,
 * passing the activity captured at construction.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class ConversationClickListener implements View.OnClickListener
{
    final TemplateSMSConversationViewActivity activity;

    ConversationClickListener(final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        TemplateSMSConversationViewActivity.sendMessage(activity);
    }
}

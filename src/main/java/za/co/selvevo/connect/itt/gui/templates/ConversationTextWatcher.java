/*
 * After every edit, brings the conversation compose controls in line with the message box: empty
 * text disables send, hides the counter and, with presence on, sends a stop-typing event;
 * otherwise it shows the counted length out of 160, enables send and sends a typing event.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import za.co.selvevo.connect.itt.util.ViewUtils;

final class ConversationTextWatcher implements TextWatcher
{
    final TemplateSMSConversationViewActivity activity;

    ConversationTextWatcher(final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (activity.messageInput != null)
        {
            // Reads the activity's input field rather than the Editable passed in, so the state
            // follows the box itself.
            if (TextUtils.isEmpty(activity.messageInput.getText()))
            {
                activity.sendButton.setEnabled(false);

                activity.smsCountView.setVisibility(View.INVISIBLE);

                if (activity.presenceEnabled)
                {
                    TemplateSMSConversationViewActivity.sendTypingEvent(
                            activity, TypingEvent.STOPTYPING);
                }
            }
            else
            {
                // Counted with ViewUtils.lengthWithNewlines, the same measure
                // SmsLengthInputFilter2 caps at 160, so the counter and the cap agree.
                int length = ViewUtils
                        .lengthWithNewlines(activity.messageInput.getText()
                                .toString().toCharArray());

                activity.smsCountView.setText(length + "/160");
                activity.smsCountView.setVisibility(View.VISIBLE);

                activity.sendButton.setEnabled((length > 0));

                // A typing event goes out on every non-empty edit, not only on the first
                // keystroke.
                if ((length > 0) && activity.presenceEnabled)
                {
                    TemplateSMSConversationViewActivity.sendTypingEvent(
                            activity, TypingEvent.TYPING);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}

/*
 * Scrolls the conversation list to a target row: each run reapplies the selection and posts itself
 * again until the first visible row is the target, then calls onScrollDone, which also runs once
 * retries are spent.
 */
package za.co.selvevo.connect.itt.gui.templates;

final class ScrollToPositionRunnable implements Runnable
{
    final TemplateSMSConversationViewActivity activity;
    final int position;

    int retries = 10;

    ScrollToPositionRunnable(final TemplateSMSConversationViewActivity activity,
            final int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run()
    {
        if (activity.listView.getFirstVisiblePosition() != position)
        {
            // Post-decrement from 10: ten mismatched runs reapply the selection, and the eleventh
            // gives up.
            if (retries-- == 0)
            {
                // timed out
                TemplateSMSConversationViewActivity.onScrollDone(activity);

                return;
            }

            activity.listView.setSelection(this.position);
            activity.listView.setSelectionFromTop(this.position, 0);
            activity.listView.post(this);
        }
        else
        {
            TemplateSMSConversationViewActivity.onScrollDone(activity);
        }
    }
}

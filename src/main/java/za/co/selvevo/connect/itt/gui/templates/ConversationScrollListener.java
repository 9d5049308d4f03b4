/*
 * Mirrors whether the user is dragging the conversation list into the activity's hasPendingFlag:
 * true while the scroll state is touch scroll, false once it changes to fling or idle; scroll
 * positions are ignored.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.AbsListView;

final class ConversationScrollListener implements AbsListView.OnScrollListener
{
    final TemplateSMSConversationViewActivity activity;

    ConversationScrollListener(
            final TemplateSMSConversationViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            activity.hasPendingFlag = true;
        }
        else
        {
            activity.hasPendingFlag = false;
        }
    }
}

/*
 * Makes the conversation list redraw when run: it unwraps the template adapter from the list's
 * header wrapper and calls notifyChanged, stopping quietly if the list, wrapper or wrapped adapter
 * is null.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.HeaderViewListAdapter;

import fnb.adapter.BaseTemplateAdapter;

final class AdapterRefreshRunnable implements Runnable
{
    final TemplateSMSConversationViewActivity activity;
    final String text;

    AdapterRefreshRunnable(final TemplateSMSConversationViewActivity activity,
            final String text)
    {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run()
    {
        if (activity.listView != null)
        {
            // The list must carry a HeaderViewListAdapter, as it does once header or footer views
            // are added; any other adapter type makes this cast throw.
            HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) activity.listView
                    .getAdapter();

            if (listAdapter != null)
            {
                BaseTemplateAdapter adapter = (BaseTemplateAdapter) listAdapter
                        .getWrappedAdapter();

                if (adapter != null)
                {
                    adapter.notifyChanged();
                }
            }
        }
    }
}

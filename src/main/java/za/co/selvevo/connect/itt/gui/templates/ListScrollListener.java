/*
 * Triggers paging of the template list when the user scrolls to its end.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final TemplateListViewActivity activity;

    ListScrollListener(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the footer progress is shown, no load is running and the last visible row
        // reaches the end; e.g. first 10, visible 5, total 15 gives 15 >= 15. loading is set first
        // so later scroll events do not call loadMore again, and DmUpdateListener clears it.
        if (this.activity.footerProgressShown && !this.activity.loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            this.activity.loading = true;
            // Records the current last and first visible positions before loadMore runs.
            this.activity.scrollMemory.setSelection(this.activity.listView.getLastVisiblePosition(), this.activity.listView.getFirstVisiblePosition());
            this.activity.loadMore();
        }
    }
}

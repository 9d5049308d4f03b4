/*
 * Forwards each adapter data change to the list activity's updateFromAdapter. Invalidation is not
 * overridden and keeps the DataSetObserver default.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.database.DataSetObserver;

final class ListDataObserver extends DataSetObserver {
    final TemplateListViewActivity activity;

    ListDataObserver(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        this.activity.updateFromAdapter();
    }
}

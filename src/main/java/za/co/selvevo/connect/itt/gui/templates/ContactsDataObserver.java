package za.co.selvevo.connect.itt.gui.templates;

import android.database.DataSetObserver;

/**
 * Redraws the contacts screen's list state when its adapter's data changes.
 */
final class ContactsDataObserver extends DataSetObserver {
    final TemplateContactsViewActivity activity;

    ContactsDataObserver(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.updateListView();
    }

    @Override
    public void onInvalidated() {
        activity.updateListView();
    }
}

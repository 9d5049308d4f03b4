/*
 * On any change to the list it observes, has the transfers activity's wheel sync re-sync the
 * wheels and rebind the selected entities to the template controls.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.database.DataSetObserver;

final class TransfersListObserver extends DataSetObserver
{
    final TemplateTransfersViewActivity activity;

    TransfersListObserver(final TemplateTransfersViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged()
    {
        activity.wheelSync.notifyItemsChanged();
    }
}

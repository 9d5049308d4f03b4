/*
 * Hands the building of the dialler's context menu to the contacts screen's static showDialerMenu,
 * passing the activity with the menu, the pressed view and its menu info.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.ContextMenu;
import android.view.View;

final class DialerContextMenuListener implements View.OnCreateContextMenuListener {
    final TemplateContactsViewActivity activity;

    DialerContextMenuListener(TemplateContactsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        TemplateContactsViewActivity.showDialerMenu(activity, menu, view, info);
    }
}

package za.co.selvevo.connect.itt.gui.templates;

import android.view.MenuItem;

/**
 * Picking a recent number from the dialler's menu puts it in the number field.
 */
final class RecentNumberMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final TemplateContactsViewActivity activity;
    final String number;

    RecentNumberMenuItemListener(TemplateContactsViewActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.contactSearchField.setText(number);
        return true;
    }
}

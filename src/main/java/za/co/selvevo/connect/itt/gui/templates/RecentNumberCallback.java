package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.util.ResultCallback2;

/**
 * Once the dialled number is stored among the recent ones, opens the call screen (the template's
 * call action) with the contact's numbers.
 */
final class RecentNumberCallback implements ResultCallback2 {
    final TemplateContactsViewActivity activity;
    final String uiid;

    RecentNumberCallback(TemplateContactsViewActivity activity, String uiid) {
        this.activity = activity;
        this.uiid = uiid;
    }

    @Override
    public void accept(String value) {
        activity.submit(uiid, value);
    }
}

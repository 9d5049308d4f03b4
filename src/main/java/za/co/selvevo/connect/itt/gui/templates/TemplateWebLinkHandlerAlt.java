/*
 * Forwards the same way as TemplateWebLinkHandler: each uiid reported here goes to the list
 * activity's handleUiid.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.widget.webview.UiidListener;

final class TemplateWebLinkHandlerAlt implements UiidListener {
    final TemplateListViewActivity activity;

    TemplateWebLinkHandlerAlt(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUiid(String uiid) {

        this.activity.handleUiid(uiid);
    }
}

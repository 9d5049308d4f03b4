/*
 * Passes each uiid reported to this UiidListener straight to the list activity's handleUiid.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.widget.webview.UiidListener;

final class TemplateWebLinkHandler implements UiidListener {
    final TemplateListViewActivity activity;

    TemplateWebLinkHandler(TemplateListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUiid(String uiid) {
        this.activity.handleUiid(uiid);
    }
}

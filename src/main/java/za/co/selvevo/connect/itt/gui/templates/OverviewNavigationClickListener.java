/*
 * Turns a view click into a NAVIGATE action on the overview activity.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class OverviewNavigationClickListener implements View.OnClickListener {
    /**
     * These fields are set after construction and read at click time.
     */
    String value;
    final TemplateOverviewViewActivity activity;
    String uiid;
    String parent;

    OverviewNavigationClickListener(TemplateOverviewViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onClick(this.uiid, "NAVIGATE", this.parent, this.value);
    }
}

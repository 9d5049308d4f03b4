/*
 * Submits two values when the icon is clicked: the template's parentdata iconedit value, with ""
 * as default, and the parent data fixed at construction.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

final class ParentIconEditClickListener implements View.OnClickListener {
    final TemplateListViewWithParentActivity activity;

    final String parentData;

    ParentIconEditClickListener(TemplateListViewWithParentActivity activity, String parentData) {
        this.activity = activity;
        this.parentData = parentData;
    }

    @Override
    public final void onClick(View view) {
        // The template value is looked up on each click rather than stored.
        this.activity.submit(this.activity.template.getElementValue("parentdata", "iconedit", ""), this.parentData);
    }
}

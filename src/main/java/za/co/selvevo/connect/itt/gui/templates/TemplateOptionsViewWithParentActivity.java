/*
 * Options list screen with a parent, built on TemplateListViewWithParentActivity with the
 * options-with-parent layout and a TemplateAdapterFactory.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.TemplateAdapterFactory;
import za.co.selvevo.connect.session.R;

public class TemplateOptionsViewWithParentActivity extends TemplateListViewWithParentActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = TemplateOptionsViewWithParentActivity.class.getSimpleName();

    @SuppressWarnings("unused")
    public TemplateOptionsViewWithParentActivity()
    {
        super(R.layout.zone_template_options_view_with_parent, new TemplateAdapterFactory());
    }

    @SuppressWarnings("unused")
    public TemplateOptionsViewWithParentActivity(int layoutResId1)
    {
        // Same adapter factory with a caller-chosen layout instead.
        super(layoutResId1, new TemplateAdapterFactory());
    }
}

/*
 * Plain options list screen: TemplateListViewActivity with the plain options layout and a
 * TemplateAdapterFactory, never keeping the menu.
 */
package za.co.selvevo.connect.itt.gui.templates;

import fnb.adapter.TemplateAdapterFactory;
import za.co.selvevo.connect.session.R;

public class TemplateOptionsViewPlainActivity extends TemplateListViewActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = TemplateOptionsViewPlainActivity.class.getSimpleName();

    @SuppressWarnings("unused")
    public TemplateOptionsViewPlainActivity()
    {
        super(R.layout.zone_template_options_view_plain, new TemplateAdapterFactory());
    }

    @SuppressWarnings("unused")
    public TemplateOptionsViewPlainActivity(int layoutResId1)
    {
        // Lets a caller pick another layout while keeping the same adapter factory.
        super(layoutResId1, new TemplateAdapterFactory());
    }

    @Override
    protected final boolean shouldKeepMenu()
    {
        return false;
    }
}

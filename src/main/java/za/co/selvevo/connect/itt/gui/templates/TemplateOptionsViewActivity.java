/*
 * Activity that hands its parent class a fixed template-options layout and a new options handler
 * when it is constructed.
 */
package za.co.selvevo.connect.itt.gui.templates;

import unnamed.TemplateOptionsHandler;

import za.co.selvevo.connect.itt.R;

public class TemplateOptionsViewActivity extends TemplateListViewWithParentActivity {

    private static final String TAG = TemplateOptionsViewActivity.class.getSimpleName();

    public TemplateOptionsViewActivity() {
        super(R.layout.zone_template_options_view, new TemplateOptionsHandler());
    }
}

/*
 * A template options screen on the contacts options layout; a click on a list item passes that
 * view's ID, TYPE, UIID and PARENT tags to selectListItem, and all other clicks go to the parent
 * class.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.View;

import za.co.selvevo.connect.session.R;

/**
 * The Class TemplateContactOptionsActivity.
 */
public class TemplateContactOptionsActivity extends TemplateOptionsViewWithParentActivity
{
    private static final String TAG = TemplateContactOptionsActivity.class
            .getSimpleName();

    /**
     * Instantiates a new template contact options activity.
     */
    public TemplateContactOptionsActivity()
    {
        super(R.layout.zone_template_contacts_options);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.listitem:
            // Each tag is cast to String, so a tag of another type throws ClassCastException.
            selectListItem((String) v.getTag(R.string.ID),
                    (String) v.getTag(R.string.TYPE),
                    (String) v.getTag(R.string.UIID),
                    (String) v.getTag(R.string.PARENT));
            break;
        default:
            super.onClick(v);
            break;
        }
    }
}

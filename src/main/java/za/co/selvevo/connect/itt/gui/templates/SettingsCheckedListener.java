/*
 * Hands each radio group change to the settings activity's selectCodec, passing the newly checked
 * button's view id unchanged.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.RadioGroup;

final class SettingsCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final TemplateSettingsViewActivity activity;

    SettingsCheckedListener(final TemplateSettingsViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        activity.selectCodec(checkedId);
    }
}

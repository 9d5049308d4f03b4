package za.co.selvevo.connect.itt.gui.templates;

import android.content.Intent;

import za.co.selvevo.connect.itt.gui.ZoneActivity;

/**
 * Has no content of its own (-1): it shows the template frame (title, taskbar) only.
 * Activity results are only passed on to ZoneActivity.
 */
public class TemplateNFCEnabledActivity extends ZoneActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = TemplateNFCEnabledActivity.class.getSimpleName();

    @Override
    protected final void onPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    }

    @Override
    protected final int getLayoutResId()
    {
        return -1;
    }

    @Override
    protected final boolean shouldKeepMenu()
    {
        return false;
    }

    @Override
    protected final ZoneActivity getBaseActivity()
    {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

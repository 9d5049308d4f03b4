/*
 * Applies the jitter buffer only when the user releases the seek bar, not during the drag, after
 * clamping the value into 1 to 9.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.widget.SeekBar;

final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final TemplateSettingsViewActivity activity;

    SettingsSeekBarListener(final TemplateSettingsViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Reject 0 and above 9
        if (seekBar.getProgress() <= 0)
        {
            seekBar.setProgress(1);
        }
        else if (seekBar.getProgress() > 9)
        {
            seekBar.setProgress(9);
        }

        // Progress is read back after clamping, so a release at 0 sends 1 and a release at 12
        // sends 9.
        activity.setJitterBuffer(seekBar.getProgress());
    }
}

/*
 * Clamps a microphone volume seek bar to 1..9 when the user lets go of it, then sends and saves
 * the resulting level.
 */
package za.co.selvevo.connect.itt.gui;

import android.widget.SeekBar;

final class ProgressClampListener implements SeekBar.OnSeekBarChangeListener {
    final PushCallViewActivity activity;
    /**
     * The clamp reads this stored bar, not the bar passed to the callbacks.
     */
    final SeekBar            seekBar;

    ProgressClampListener( PushCallViewActivity activity, SeekBar seekBar ) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    final public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
    }

    @Override
    final public void onStartTrackingTouch( SeekBar seekBar ) {
    }

    @Override
    final public void onStopTrackingTouch( SeekBar seekBar ) {
        // Keep the progress within 1..9.
        if( this.seekBar.getProgress() <= 0 ) {
            this.seekBar.setProgress( 1 );
        }
        else if( this.seekBar.getProgress() > 9 ) {
            this.seekBar.setProgress( 9 );
        }
        // Both calls read the progress after clamping, so releasing the bar at 0 sends and saves
        // 1.
        PushCallViewActivity.sendMicVolume( this.seekBar.getProgress() );
        this.activity.saveMicrophoneLevel( this.seekBar.getProgress() );
    }
}

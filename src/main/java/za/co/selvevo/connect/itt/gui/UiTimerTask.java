/*
 * A timer tick that posts the call-timer update to the activity's UI thread, because TimerTask
 * runs on the timer's own background thread.
 */
package za.co.selvevo.connect.itt.gui;

import java.util.TimerTask;

final class UiTimerTask extends TimerTask {
    final PushCallViewActivity activity;

    UiTimerTask( PushCallViewActivity activity ) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        this.activity.runOnUiThread( new TimerTaskRunnable( this ) );
    }
}

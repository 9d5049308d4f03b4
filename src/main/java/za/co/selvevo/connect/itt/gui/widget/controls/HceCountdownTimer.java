/*
 * Drives the pay control's remaining-time display. Each tick writes the formatted time into the
 * timeleft view, and the finish handler runs the timeout handling once, guarded by the control's
 * finished flag.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.os.CountDownTimer;
import android.widget.TextView;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;

final class HceCountdownTimer extends CountDownTimer {

    final HcePayControl control;

    public HceCountdownTimer(final HcePayControl control,
                             final long millisInFuture, final long countDownInterval) {

        super(millisInFuture, countDownInterval);
        this.control = control;
    }

    @Override
    public final void onFinish() {

        // finished is set by the transaction listener and by onDetach, so a timer that ends after
        // either of those does nothing.
        if (!control.finished) {

            final TextView tv = (TextView) control.view.findViewById(R.id.timeleft);
            tv.setText(HcePayControl.formatTime(0L));

            control.resetHceFlag();

            // The timeout uiid is submitted only while the application's ready flag is still
            // false, as createView left it when the countdown began.
            if (!((FNBApp) control.activity.getApplication()).ready) {

                ((ZoneActivity) control.activity).submit(control.timeoutUiid, control.key);
            }

            control.finished = true;
        }
    }

    @Override
    public final void onTick(final long millisUntilFinished) {

        final TextView tv = (TextView) control.view.findViewById(R.id.timeleft);
        tv.setText(HcePayControl.formatTime(millisUntilFinished));
    }
}

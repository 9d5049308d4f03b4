/*
 * Ends the pay control when a transaction-completed event arrives. It clears cvmRequired, submits
 * the success or failure uiid according to the event's boolean result, and then detaches the
 * control. Other event types are ignored.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.content.Context;

import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;

final class HceTransactionListener implements EventListener {

    final HcePayControl control;

    HceTransactionListener(final HcePayControl control) {

        this.control = control;
    }

    @Override
    public final void onEvent(final Context context, final EventBase event) {

        final EventType type = EventType.fromEvent(event);

        if (type != null) {

            switch (type) {

                case HCEM_TRANSACTION_COMPLETED:

                    control.resetHceFlag();

                    if (control.activity != null) {

                        final boolean result = event.getBoolean("za.co.selvevo.connect.itt.extra.hce.transaction.completed.result");
                        final ZoneActivity activity = (ZoneActivity) control.activity;
                        // Set before submitting so the countdown's finish handler cannot also
                        // submit the timeout uiid.
                        control.finished = true;

                        if (result) {
                            activity.submit(control.successUiid, control.key);

                        } else {
                            activity.submit(control.failureUiid, control.key);
                        }

                        // onDetach cancels the timer and unregisters this listener, so later
                        // events no longer reach it.
                        control.onDetach(control.view);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

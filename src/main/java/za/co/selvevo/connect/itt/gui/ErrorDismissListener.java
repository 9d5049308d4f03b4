/*
 * Acts on the result of a GsmCallDialog when it is dismissed. Result 0 finishes the activity and 2
 * places a GSM call with the stored text.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final PushCallViewActivity    activity;
    final GsmCallDialog state;
    final String            text;

    ErrorDismissListener( PushCallViewActivity activity,
            GsmCallDialog state, String text ) {
        this.activity = activity;
        this.state = state;
        this.text = text;
    }

    @Override
    final public void onDismiss( DialogInterface dialog ) {
        // Result 1, like any other value not listed, falls through with no action, unlike the
        // signal and template listeners.
        switch( this.state.result ) {
            case 0: {
                activity.finish();
                break;
            }
            case 2: {
                this.activity.placeGsmCall( this.text );
                break;
            }
        }
    }
}

/*
 * Acts on the choice stored in a SignalCallDialog when that dialog is dismissed. Result 0 finishes
 * the activity, 1 places a template call or else a VoIP call, and 2 places a GSM call, each using
 * the stored text.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

final class DismissActionListener implements DialogInterface.OnDismissListener {
    final PushCallViewActivity     activity;
    final SignalCallDialog state;
    final TemplateElement    element;
    final String            text;

    DismissActionListener( PushCallViewActivity activity,
            SignalCallDialog state, String text ) {
        this.activity = activity;
        this.state = state;
        // The only constructor always sets element to null, so case 1 always passes null to
        // isCallable.
        this.element = null;
        this.text = text;
    }

    @Override
    final public void onDismiss( DialogInterface dialog ) {
        // A result other than 0, 1 or 2 does nothing and leaves the activity open.
        switch( this.state.result ) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                if( PushCallViewActivity.isCallable( this.element ) ) {
                    this.activity.placeTemplateCall( this.text, this.element );
                }
                else {
                    activity.startVoipCall( this.text );
                }
                break;
            }
            case 2: {
                this.activity.placeGsmCall( this.text );
                break;
            }
        }
    }
}

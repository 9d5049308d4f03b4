/*
 * Acts on the result of an OutsideCallDialog when it is dismissed. Result 0 finishes the activity,
 * 1 places a template call only if isCallable accepts the element, and 2 places a GSM call with
 * the stored text.
 */
package za.co.selvevo.connect.itt.gui;

import android.content.DialogInterface;

import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

final class TemplateDismissListener implements DialogInterface.OnDismissListener {
    final PushCallViewActivity      activity;
    final OutsideCallDialog state;
    final TemplateElement     element;
    final String             text;

    TemplateDismissListener( PushCallViewActivity activity,
            OutsideCallDialog state, TemplateElement element,
            String text ) {
        this.activity = activity;
        this.state = state;
        this.element = element;
        this.text = text;
    }

    @Override
    final public void onDismiss( DialogInterface dialog ) {
        switch( this.state.result ) {
            case 0: {
                activity.finish();
                break;
            }
            case 1: {
                // When the element is not callable, case 1 does nothing. There is no VoIP fallback
                // here, and the activity stays open.
                if( PushCallViewActivity.isCallable( this.element ) ) {
                    this.activity.placeTemplateCall( this.text, this.element );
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

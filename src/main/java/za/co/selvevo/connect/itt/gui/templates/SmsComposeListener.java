/*
 * Ties the SMS compose activity to the WidgetCallback interface. The class declares no methods of
 * its own.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.widget.WidgetCallback;

final class SmsComposeListener implements WidgetCallback {
    final TemplateSMSComposeActivity activity;

    SmsComposeListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }
}

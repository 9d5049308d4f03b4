/*
 * Turns an incoming-call event into the IncomingCall screen for ZoneWelcomeActivity. The event's
 * "number" is resolved to a name through the application data store, and only a non-blank name
 * launches the screen; a blank number or an unresolved name does nothing. The launch goes through
 * a PendingIntent, and any failure there is swallowed.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;

final class IncomingCallListener implements EventListener {
    final ZoneWelcomeActivity activity;

    IncomingCallListener(final ZoneWelcomeActivity a) {
        this.activity = a;
    }

    @Override
    public final void onEvent(final Context context, final EventBase event) {
        final ZoneWelcomeActivity welcome = this.activity;
        final String number = event.getString("number");
        if (!ViewUtils.isBlankOrNull(number)) {
            final String name = ((FNBApp) welcome.getApplication()).dataStore.resolveName(number);
            if (!ViewUtils.isBlankOrNull(name)) {
                // The resolved name, not the raw number, is passed under the "number" extra.
                final Intent call = new Intent(welcome, IncomingCall.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .putExtra("number", name);
                try {
                    welcome.getApplication();
                    FNBApp.init();
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                    // replaces its extras on each call.
                    final PendingIntent intent = PendingIntent.getActivity(welcome, 0, call, PendingIntent.FLAG_UPDATE_CURRENT);
                    intent.send();
                } catch (Throwable t) {
                    // suppress
                }
                // Set even when sending failed, because the catch above swallows the error.
                this.activity.launching = true;
            }
        }
    }
}

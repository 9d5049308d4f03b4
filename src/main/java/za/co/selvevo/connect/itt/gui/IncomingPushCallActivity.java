/*
 * Handles a push message that signals an incoming call. In onStart, an intent of type
 * "incoming-call" has its number, username, password, host and port read from extras, with the
 * port defaulting to 5060. If the number is not blank, these details go to PhoneService as command
 * 100 through a one-shot PendingIntent, and the PushCall ringing screen opens with the number and
 * no history. Any exception in this sequence is swallowed, and the activity finishes once an
 * incoming-call intent has been handled. An intent of any other type leaves the activity open with
 * nothing done.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class IncomingPushCallActivity extends Activity {
    public static String tag = IncomingPushCallActivity.class.getSimpleName();


    @Override
    protected void onStart() {
        // The work runs in onStart, so it runs each time the activity starts while its intent is
        // still of type "incoming-call".
        super.onStart();

                Intent intent = getIntent();
                if (intent!=null) {
                    if ("incoming-call".equals(intent.getStringExtra("type"))) {
                        try {

                            String phoneNumber = intent.getStringExtra("number");
                            String username = intent.getStringExtra("username");
                            String password = intent.getStringExtra("password");
                            String serverHost = intent.getStringExtra("host");
                            // When the push message has no port extra, 5060 is used.
                            int serverPort = intent.getIntExtra("port", 5060);
                            // A null or blank number skips both the service command and the
                            // ringing screen, but the activity still finishes below.
                            if (!ViewUtils.isBlankOrNull(phoneNumber)) {
                                // Request code 0 with FLAG_ONE_SHOT; the service receives command
                                // 100 along with host, port, username and password in the same
                                // intent.
                                PendingIntent.getService(
                                        this,
                                        0,
                                        new Intent(this, PhoneService.class)
                                                .putExtra(
                                                        "command",
                                                        100
                                                )
                                                .putExtra(
                                                        "host",
                                                        serverHost
                                                )
                                                .putExtra(
                                                        "port",
                                                        serverPort
                                                )
                                                .putExtra(
                                                        "username",
                                                        username
                                                )
                                                .putExtra(
                                                        "password",
                                                        password
                                                ),
                                        PendingIntent.FLAG_ONE_SHOT
                                ).send();
                                // FLAG_ACTIVITY_NO_HISTORY keeps PushCall off the back stack once
                                // the user leaves it.
                                startActivity(
                                        new Intent(this, PushCall.class)
                                                .setFlags(
                                                        Intent.FLAG_ACTIVITY_NO_HISTORY
                                                )
                                                .putExtra(
                                                        "number",
                                                        phoneNumber
                                                )
                                );
                            }
                        } catch (Throwable e) {}
                        // Runs after a success or a swallowed failure alike, so this activity
                        // never stays visible.
                        finish();
                    }
                }


    }
}

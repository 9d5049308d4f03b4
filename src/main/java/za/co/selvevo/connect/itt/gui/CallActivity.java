/*
 * Places an outgoing phone call for a number passed in the "number" extra, asking for the
 * CALL_PHONE permission first when needed. When the permission is present, or the device is older
 * than Android M, onCreate calls placeCall at once. placeCall posts a CM_EVENT on the event bus
 * and then starts the system call intent. Otherwise it shows a permission screen and requests
 * CALL_PHONE, and onRequestPermissionsResult either places the call or reveals a prompt whose
 * buttons lead to onClick. Paths that start another activity finish this one first, so it never
 * stays behind the call or settings screen.
 */
package za.co.selvevo.connect.itt.gui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ViewUtils;

public final class CallActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate and read again by placeCall from the permission callback, so it must hold
     * the number before either path calls placeCall.
     */
    private String phoneNumber;
    private void placeCall() {
        // A blank number makes placeCall do nothing at all, with no event and no call.
        if (ViewUtils.isNotBlank(phoneNumber)) {
            // The event is posted before the call starts, with type "GSM.OUTGOING" and the number
            // as its value.
            EventBus.getInstance().post(new Action(ActionType.CM_EVENT)
                    .withString("type", "GSM.OUTGOING")
                    .withString("value", ViewUtils.nullToEmpty(phoneNumber))
            );
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // Uri.encode escapes characters that are not allowed in a URI, so "+27 82" becomes
            // "tel:%2B27%2082" and the plus sign and space survive parsing.
            intent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
            // finish() only schedules teardown, so the startActivity that follows still launches
            // from this context.
            finish();
            startActivity(intent);
        }
    }

    @Override
    public final void onClick(final View view) {
        // Only the dismiss and open-settings buttons act; any other view id falls to default and
        // is ignored.
        switch (view.getId()) {
            case R.id.button_dismiss:
                finish();
                return;
            case R.id.button_open_settings:
                try {
                    final Intent intent;
                    // Opens this app's own details page in system settings, where the user can
                    // grant CALL_PHONE by hand.
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:"
                            + this.getPackageName()));
                    this.finish();
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // if it failed to show the specific app info page, show the list of all apps!
                    this.finish();
                    this.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
                return;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before any layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        // A missing intent or a blank number skips both branches and ends at the finish below,
        // with no UI shown.
        if (intent != null) {
            phoneNumber = intent.getStringExtra("number");
            if (ViewUtils.isNotBlank(phoneNumber)) {
                // Before Android M, permissions are granted at install time, so the call goes
                // ahead there whatever the runtime check returns.
                if (
                        (ContextCompat.checkSelfPermission(this, 
                                Manifest.permission.CALL_PHONE) == 
                                PackageManager.PERMISSION_GRANTED
                        ) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ) {
                    placeCall();
                    return;
                }
                // Reached only on M or later with CALL_PHONE not granted; the prompt layout is
                // shown and its buttons are wired before the request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.setContentView(R.layout.activity_request_phone_permission);
                    this.findViewById(R.id.button_open_settings).setOnClickListener(this);
                    this.findViewById(R.id.button_dismiss).setOnClickListener(this);
                    // Request code 1 is the only code that onRequestPermissionsResult handles.
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            1
                    );
                    return;
                }
            }
        }
        // Closes the activity on every path that neither placed a call nor asked for permission.
        finish();
        return;
    }

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
            	String hello;
            	// The grant result for each permission sits at the same index i in grantResults,
            	// so the loop finds CALL_PHONE by name and reads its result at that index.
            	for (int i=0; i<permissions.length; i++) {
                    hello = permissions[i];
                    if (
                            ViewUtils.isNotBlank(hello) 
                            && hello.equals(Manifest.permission.CALL_PHONE)
                    ) {
                        // A result of 0 is PackageManager.PERMISSION_GRANTED and places the call
                        // with the stored number; any other result makes the content view visible
                        // so the user can open settings or dismiss.
                        if (
                                grantResults.length > 0 
                                && grantResults[i] == 0
                        ) {
                            placeCall();
                        } else {
                            this.findViewById(R.id
                                            .content
                            ).setVisibility(View.VISIBLE);
                        }
                    }
                }
            	break;
        }
		
	}
}

/*
 * Shows the incoming-call screen with the caller's formatted number and lets the user answer or
 * reject. onCreate sets up the window, pauses music, registers a hang-up listener for PHONE_HUNGUP
 * events, and on M or later requests RECORD_AUDIO. Answering opens TemplateCallViewActivity with
 * an "answer" command. Rejecting sends a one-shot command to PhoneService through a PendingIntent,
 * and a denied audio permission also rejects. The listener is registered in onCreate and removed
 * in onDestroy, and the back key is swallowed, so the call can only be answered, rejected or ended
 * by the hang-up event.
 */
package za.co.selvevo.connect.itt.gui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.itt.util.DialogFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class IncomingCall extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String tag = IncomingCall.class.getSimpleName();
    private String number;
    /**
     * Built with this activity and kept in a field so that onDestroy can unregister the same
     * instance that onCreate registered.
     */
    private EventListener callStateListener = new IncomingCallHangupListener(this);

    private void answerCall() {
        // The number is passed both as "number" and as "callnumber", and this startActivity goes
        // through the override below, which adds the fade transition.
        startActivity(
                new Intent(this, TemplateCallViewActivity.class)
                        .putExtra("template", Template.SIGNAL_STRENGTH)
                        .putExtra("command", "answer")
                        .putExtra("number", this.number)
                        .putExtra("callnumber", this.number)
        );
        // Finishing after the start removes the ringing screen from the back stack once the call
        // view is up.
        this.finish();
    }

    private void rejectCall() {
        try {
            // Sends command 106 to PhoneService through a one-shot PendingIntent with request code
            // 105; any exception is swallowed so the screen still closes.
            PendingIntent.getService(
                    this, 105, new Intent(this, PhoneService.class)
                            .putExtra("command", 106),
                    PendingIntent.FLAG_ONE_SHOT
            ).send();
        } catch (Throwable e) {}
        finish();
    }

    @Override
    public void onBackPressed() {
        // ignore
    }

    public void onClick(View view) {
        // Answer and reject buttons are told apart by view id; any other view does nothing.
        switch (view.getId()) {
            case R.id.answer:
                answerCall();
                break;
            case R.id.reject:
                rejectCall();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The orientation is requested before super.onCreate, so the activity is set up in
        // portrait.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_template_call_incoming);
        // The current window attributes are copied and only the format is changed, so the other
        // attributes are kept when they are written back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.format = 1;
        getWindow().setAttributes(lp);
        getWindow().setFeatureInt(7, R.layout.titlebar);
        getWindow().setBackgroundDrawableResource(R.drawable.background_page);
        TextView title = (TextView) findViewById(R.id.title);
        number = this.getIntent().getStringExtra("number");
        // The raw extra is formatted by the application's data store before display; the title
        // view may be missing from the layout, hence the null check.
        number = ((FNBApp)getApplication()).dataStore.formatNumber(number);
        if (title != null) title.setText(number);
        ViewUtils.pauseMusic(this);
        // Registered against the application context with a filter for PHONE_HUNGUP only, so other
        // event types never reach this listener.
        ViewUtils.registerEventListener(getApplicationContext(), this.callStateListener, new Event.Filter(EventType.PHONE_HUNGUP));
        // On versions before M the request is skipped, and request code 1 matches the case in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogFactory.createDialog(this, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext();
        ViewUtils.unregisterEventListener(this.callStateListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is read because only RECORD_AUDIO is requested; an empty
                // array, as from a cancelled request, leaves the call ringing, while a denial
                // shows a toast and rejects.
                if (grantResults.length > 0 && grantResults[0] != 0) {
                    Toast.makeText(this,"You cannot answer the call without permissions. Call rejected",Toast.LENGTH_LONG).show();
                    rejectCall();
                    break;
                }
                break;
            default:
                // Request codes other than 1 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

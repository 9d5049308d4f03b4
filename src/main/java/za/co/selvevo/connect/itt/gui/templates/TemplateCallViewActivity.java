/*
 * Runs the screen for a single VoIP call, which is either answered or placed from a template.
 * onCreate locks portrait and, where runtime permissions apply, asks for RECORD_AUDIO. setUpCall
 * runs only once that permission is granted; it sends numbered commands to PhoneService through
 * one-shot PendingIntents, then registers proximity, call-event and telephony listeners and
 * adjusts audio. onResume and onPause hold a wake lock and switch the volume-key stream, and
 * onDestroy unregisters the listeners and restores the saved audio, timer and window state.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import fnb.control.RecorderFactory;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.util.PhoneServiceUtil;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class TemplateCallViewActivity extends ZoneActivity {
    private static final String TAG = TemplateCallViewActivity.class.getSimpleName();
    /**
     * Holds the one CallTimerTask that is currently scheduled; getAndSet lets startCallTimer and
     * onDestroy replace or clear it and cancel the old one. Null until setUpCall runs.
     */
    AtomicReference<TimerTask> timerTask;
    Timer timer;
    long callStart;
    /**
     * startCallTimer sets both callStart and callElapsed to the start time.
     */
    long callElapsed;
    private int originalAudioMode;
    /**
     * STREAM_RING until onResume records the actual stream; onPause puts back whatever was
     * recorded.
     */
    private int originalVolumeStream = AudioManager.STREAM_RING;
    private boolean originalSpeakerphone;
    private ToneGenerator toneGenerator;
    TextView statusView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Captured from the window in setUpCall; setScreenDimmed and onDestroy return the window to
     * these values.
     */
    float originalDimAmount;
    float originalBrightness;

    /**
     * Each listener is given this activity; setUpCall registers them and onDestroy unregisters all
     * three.
     */
    private EventListener callEventListener = new TemplateCallListener(this);
    private SensorEventListener sensorListener = new CallProximityListener(this);
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    private String number = "";
    private String displayName = "";

    static final int[] DIGIT_IDS = {
            R.id.D0, R.id.D1, R.id.D2, R.id.D3, R.id.D4, R.id.D5, R.id.D6, R.id.D7, R.id.D8, R.id.D9,
            R.id.star, R.id.hash};

    /**
     * Shows the rejection in the status line before RejectedCallTask runs.
     */
    void onCallRejected() {
        statusView.setText("Call Rejected");
        new RejectedCallTask(this).execute();
    }

    /**
     * Resets the clock display to 0:00 and schedules a task that first runs after 500 ms and then
     * every 500 ms. Swapping through timerTask keeps at most one task running when this is called
     * again. timer and timerTask exist only after setUpCall.
     */
    void startCallTimer(final long startTime) {
        callStart = startTime;
        callElapsed = startTime;
        statusView.setText("0:00");

        final CallTimerTask task = new CallTimerTask(this, startTime);
        final TimerTask previous = timerTask.getAndSet(task);

        if (previous != null) {
            previous.cancel();
        }

        timer.schedule(task, 500L, 500L);
    }

    /**
     * Dimming sets dimAmount to 1.0 and brightness to 0.01; undimming restores the values saved in
     * setUpCall. WindowAttributesRunnable applies the changed params after a 100 ms delay.
     */
    void setScreenDimmed(final boolean dimmed) {
        final WindowManager.LayoutParams wl = getWindow().getAttributes();

        wl.dimAmount = dimmed ? 1.0F : originalDimAmount;
        wl.screenBrightness = dimmed ? 0.01F : originalBrightness;

        // Apply the changed attributes shortly afterwards.
        new Handler().postDelayed(new WindowAttributesRunnable(this, wl), 100L);
    }

    private void setUpCall() {
        final WindowManager.LayoutParams wl = getWindow().getAttributes();

        // DTMF tones for keypad presses at volume 60 of 100; the generator is released in
        // onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 60);

        this.statusView = (TextView) findViewById(R.id.status);
        timer = new Timer();
        timerTask = new AtomicReference<TimerTask>();

        originalDimAmount = wl.dimAmount;
        originalBrightness = wl.screenBrightness;

        final Intent intent = getIntent();
        // If this is a request to answer the call, display
        // appropriate UI.
        final boolean isAnswerIntent = intent != null &&
                                       "answer".equals(getIntent().getStringExtra("command"));
        // An answer request wins; otherwise a call is placed only when the activity has a
        // template. With neither, no PhoneService command is sent, but sensors, audio and
        // listeners are still set up.
        final boolean isInitIntent = !isAnswerIntent &&
                                     template != null;

        if (isAnswerIntent) {
            number = intent.getStringExtra("number");
            displayName = intent.getStringExtra("number");

            keepOpen = true;

            // Ask the voip service to answer the call.
            final String msisdn = number;

            // Command 104 asks PhoneService to answer. Send failures are swallowed, so the screen
            // stays open with no status change.
            final Intent callIntent = new Intent(this, PhoneService.class).
                putExtra("command", 104).
                putExtra("msisdn", msisdn);

            try {
                PendingIntent.getService(this, 0, callIntent, PendingIntent.FLAG_ONE_SHOT).send();
            } catch (final Throwable ignore) {
            }

        } else if (isInitIntent) {

            // Find the callnumber element to get the number to dial.
            number = template.getElementValue("callnumber", "number", "");
            displayName = template.getElementValue("callnumber", "display", "");

            final Template.TemplateElement connection = template.findElement("calluser");

            // An app-wide connectNumber takes precedence: command 103 dials the number without the
            // calluser credentials, even when that element is complete.
            final boolean hasConnectIP = ((FNBApp) getApplication()).connectNumber != null;

            // Complete only when number, password and ip are non-blank and port consists of digits
            // alone. Port 5060 qualifies; 50a0 or an empty port does not.
            final boolean isWellFormedElement = connection != null &&

                                                !ViewUtils.isBlankOrNull(connection.getAttribute("number")) &&
                                                !ViewUtils.isBlankOrNull(connection.getAttribute("password")) &&
                                                !ViewUtils.isBlankOrNull(connection.getAttribute("ip")) &&
                                                (!ViewUtils.isBlankOrNull(connection.getAttribute("port")) &&
                                                 connection.getAttribute("port").matches("[0-9]+"));

            if (hasConnectIP) {
                final String msisdn = number;
                statusView.setText("Calling...");

                final Intent callIntent = new Intent(this, PhoneService.class).
                    putExtra("command", 103).
                    putExtra("msisdn", msisdn);

                try {
                    PendingIntent.getService(this, 0, callIntent, PendingIntent.FLAG_ONE_SHOT).send();
                } catch (final Throwable ignore) {
                }

            } else if (isWellFormedElement) {
                // Command 102 carries the server's host, port and credentials along with the
                // number to dial. When neither branch applies, nothing is dialled and the status
                // line keeps its text.
                final String msisdn = number;
                statusView.setText("Calling...");

                final Intent callIntent = new Intent(this, PhoneService.class).
                    putExtra("command", 102).
                    putExtra("host", connection.getAttribute("ip")).
                    putExtra("port", Integer.parseInt(connection.getAttribute("port"))).
                    putExtra("username", connection.getAttribute("number")).
                    putExtra("password", connection.getAttribute("password")).
                    putExtra("msisdn", msisdn);
                
                try {
                    PendingIntent.getService(this, 0, callIntent, PendingIntent.FLAG_ONE_SHOT).send();
                } catch (final Throwable ignore) {
                }
            }
        }

        // Every proximity sensor is registered with the same listener; the single
        // unregisterListener call in onDestroy removes it from all of them.
        final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            final List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);

            if (sensorList != null) {
                for (final Sensor s : sensorList) {
                    sensorManager.registerListener(
                        sensorListener, s, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            if ("milestone".equalsIgnoreCase(Build.MODEL)) {
            }
        }

        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if ("GT-I9100".equalsIgnoreCase(Build.MODEL)) {
            }
        }

        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if ("Nexus S".equalsIgnoreCase(Build.MODEL)) {
            }
        }

        final String modeInCall = ((FNBApp) getApplication()).cache.get("mode.in.call");
        final boolean twoWay = "true".equals(modeInCall);
        final boolean oneWay = !twoWay && "false".equals(modeInCall);

        // Saves the audio mode and speaker state for onDestroy, then starts the call with the
        // speaker off.
        if (audioManager != null) {
            originalAudioMode = audioManager.getMode();

            originalSpeakerphone = audioManager.isSpeakerphoneOn();
            audioManager.setSpeakerphoneOn(false);
        }

        final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

        // A saved microphone preference overrides the default parsed from the cached
        // microphone.volume value; the result is posted on the event bus as the mic level.
        final int micVolume = prefs.getInt(
            "microphone", RecorderFactory.parseCodecMode(((FNBApp) getApplication()).cache.get("microphone.volume")));

        final EventBus e = EventBus.getInstance();

        e.post(new Action(ActionType.AUDIO_MIC_VOLUME).putInt("level", micVolume));

        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Answer, reject and hang-up events all go to the same listener.
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(EventType.PHONE_ANSWERED));
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(EventType.PHONE_REJECTED));
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(EventType.PHONE_HUNGUP));
        
        // The device's call-state changes are watched until onDestroy stops them with LISTEN_NONE.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Sends command 105 to end the call, and finishes whether or not the send succeeded.
     */
    final void hangUp() {
        try {
            PendingIntent.getService(this, 105, new Intent(this, PhoneService.class).
                                     putExtra("command", 105), PendingIntent.FLAG_ONE_SHOT).send();
        } catch (final Throwable ignore) {
        }

        finish();
    }

    @Override
    protected final void onPermissionsResult(final int     requestCode,
                                             final String[] permissions,
                                             final int[]    grantResults) {
        // Request code 1 matches the RECORD_AUDIO request in onCreate. An empty or denied result
        // shows a toast and closes the screen, so setUpCall never runs. Other codes are ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setUpCall();
                } else {
                    Toast.makeText(this, "Call permissions were denied. You will not be able to make a phone call", Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    //--------------------------------------------------------------------------------------------

    @Override
    protected final int getLayoutResId() {
        return R.layout.zone_template_call_view;
    }

    @Override
    protected final boolean shouldShowDrawer() {
        return false;
    }

    @Override
    protected final boolean shouldKeepMenu() {
        return false;
    }

    @Override
    protected final ZoneActivity getBaseActivity() {
        return this;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.D1:
            case R.id.D2:
            case R.id.D3:
            case R.id.D4:
            case R.id.D5:
            case R.id.D6:
            case R.id.D7:
            case R.id.D8:
            case R.id.D9:
            case R.id.star:
            case R.id.D0:
            case R.id.hash:
                // Each key's tag holds its digit string. The tone plays for 100 ms only when
                // codeMap knows the digit, but the digit is sent to PhoneService as command 107
                // either way.
                final String digit = (String) v.getTag();
                final Integer code = PhoneServiceUtil.codeMap.get(digit);

                if (null != code && toneGenerator != null) {
                    toneGenerator.startTone(code, 100);
                }

                try {
                    PendingIntent.getService(
                        this, 107,
                        new Intent(this, PhoneService.class).
                            putExtra("command", 107).
                            putExtra("digit", digit),
                        PendingIntent.FLAG_ONE_SHOT).send();
                } catch (final Throwable ignore) {
                }

                break;

            case R.id.speaker:
                final AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
                // Flips the speaker, then marks the button selected from the state read back
                // afterwards, so the button reflects the actual speaker state.
                final boolean previousState = audioManager.isSpeakerphoneOn();
                final View vs = findViewById(R.id.speaker);
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(!previousState);
                vs.setSelected(audioManager.isSpeakerphoneOn());

                break;

            case R.id.hangup:
                hangUp();

                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // Before Android M, permissions are granted at install time, so the call is set up at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
                requestPermissions(1, new String[] { Manifest.permission.RECORD_AUDIO });
            } else {
                setUpCall();
            }
        } else {
            setUpCall();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown also handles a screen whose setUpCall never ran, because timer, timerTask and
        // toneGenerator are null-checked.
        ViewUtils.unregisterEventListener(callEventListener);

        final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(originalSpeakerphone);
            audioManager.setMode(originalAudioMode);
        }

        if (toneGenerator != null) {
            toneGenerator.release();
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Cancelling the current task and then the timer stops further clock updates.
        if (timerTask != null) {
            final TimerTask tt = timerTask.getAndSet(null);

            if (tt != null) {
                tt.cancel();
            }
        }

        if (timer != null) {
            timer.cancel();
        }

        // Restore the original dim amount and brightness of the window.
        final WindowManager.LayoutParams wl = getWindow().getAttributes();

        // Unlike setScreenDimmed, these values are applied at once rather than through a delayed
        // runnable.
        wl.dimAmount = originalDimAmount;
        wl.screenBrightness = originalBrightness;

        getWindow().setAttributes(wl);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Gives the volume keys back the stream saved in onResume, and releases the lock taken
        // there.
        setVolumeControlStream(originalVolumeStream);

        if (this.wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keep the screen on while on the call screen.
        final PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (power != null) {
            // A new screen-dim wake lock that also turns the screen on is taken on every resume
            // and released in onPause.
            wakeLock = power.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "example.app.InCall");

            wakeLock.acquire();
        }

        if (toolbar != null) {
            // Uses the display name if it is non-blank, otherwise the number with null treated as
            // empty, as a key into the app's dataStore; the toolbar title changes only when the
            // lookup returns a non-blank name.
            final String number = ViewUtils.isBlankOrNull(displayName) ? ViewUtils.nullToEmpty(this.number) : displayName;
            final String displayName = ((FNBApp) getApplication()).dataStore.get(number);

            if (!ViewUtils.isBlankOrNull(displayName)) {
                ((TextView) toolbar.findViewById(R.id.title)).setText(displayName);
            }
        }

        // Records the current volume-key stream for onPause, then points the volume keys at the
        // voice-call stream.
        originalVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}

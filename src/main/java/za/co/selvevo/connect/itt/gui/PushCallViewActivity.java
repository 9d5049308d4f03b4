/*
 * Runs an in-call screen that starts, answers or routes a call, then drives it by sending numbered
 * command intents to PhoneService through one-shot PendingIntents. onCreate picks the route. An
 * "answer" intent answers at once; otherwise the template's "calluser" element, the app's connect
 * number, a cached signal threshold and the network state choose between a direct VoIP call, a
 * confirming dialog or the GSM fallback dialog. Listener objects built with this activity are
 * registered for phone events, proximity readings and call-state changes in onCreate, and
 * unregistered in onDestroy. Audio mode, speakerphone, screen dim and brightness, and volume
 * stream are saved on entry and restored in onPause or onDestroy.
 */
package za.co.selvevo.connect.itt.gui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import fnb.control.RecorderFactory;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.util.PhoneServiceUtil;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;

public class PushCallViewActivity extends ZoneActivity {

    private final static String TAG = PushCallViewActivity.class.getSimpleName();

    /**
     * Twelve keypad view ids: digits 0 to 9, then star, then hash; onClick's switch handles the
     * same ids.
     */
    final static int[] DIGIT_BUTTON_IDS = new int[] {
            R.id.D0, R.id.D1, R.id.D2, R.id.D3, R.id.D4, R.id.D5,
            R.id.D6, R.id.D7, R.id.D8, R.id.D9, R.id.star, R.id.hash };
    
    /**
     * Created and acquired anew in each onResume and released in onPause, so acquire and release
     * stay paired per visible period.
     */
    private PowerManager.WakeLock wakeLock;
    private ToneGenerator toneGenerator;
    /**
     * Defaults to the ring stream until onResume records the real current stream; onPause puts it
     * back.
     */
    private int savedVolumeStream = AudioManager.STREAM_RING;
    /**
     * Both are read in onCreate before speakerphone is forced off, and written back in onDestroy.
     */
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    TextView statusView;
    Timer timer;
    /**
     * Holds the one UI tick task currently scheduled; getAndSet swaps it atomically so a restart
     * or onDestroy can cancel the task it replaces.
     */
    AtomicReference<TimerTask> pendingTimerTask;
    /**
     * Start time and the last displayed hours, minutes and seconds; updateCallTimer compares
     * against these to skip redundant redraws.
     */
    long callStartMillis;
    long hours;
    long minutes;
    long seconds;
    /**
     * Captured in onCreate before any dimming, and used to undo setScreenDimmed and on destroy.
     */
    float savedScreenBrightness;
    float savedDimAmount;
    private EventListener callEventListener = new PushCallEventListener(this);
    private SensorEventListener sensorListener = new ProximitySensorListener(this);
    private PhoneStateListener phoneStateListener = new CallStateListener(this);
    /**
     * Start empty, but onCreate may overwrite them with null from intent extras; onResume guards
     * with nullToEmpty and isBlankOrNull.
     */
    private String number = "";
    private String displayName= "";

    /**
     * Shows the rejection text, then hands off to DelayedFinishTask instead of finishing at once,
     * so the message stays visible.
     */
    void onCallRejected() {
        statusView.setText("Call Rejected");
        new DelayedFinishTask(this, (byte) 0).execute();
    }

    /**
     * Stores the level under "microphone" in the private "settings" prefs, the same key onCreate
     * reads, so the saved value overrides the config default on the next call; commit writes
     * synchronously.
     */
    void saveMicrophoneLevel(int level) {
        SharedPreferences.Editor editor = getSharedPreferences(
                "settings", MODE_PRIVATE).edit();
        editor.putInt("microphone", level);
        editor.commit();
    }

    /**
     * Resets the counters and shows "0:00", then schedules a tick every 500 ms from 500 ms on;
     * ticking twice per second keeps each displayed second at most half a second late. Any task
     * already scheduled is cancelled, so only one ever ticks. The timer must not yet be cancelled
     * by onDestroy, or schedule throws IllegalStateException.
     */
    void startCallTimer(long startMillis) {
        callStartMillis = startMillis;
        hours = 0L;
        minutes = 0L;
        seconds = 0L;
        statusView.setText("0:00");
        UiTimerTask task = new UiTimerTask(this);
        TimerTask previousTask = pendingTimerTask.getAndSet(task);
        if(previousTask != null) {
            previousTask.cancel();
        }
        timer.schedule(task, 500L, 500L);
    }

    /**
     * Hands the call to the system via ACTION_CALL with an encoded tel: URI, reports a
     * "GSM.OUTGOING" CM_EVENT (empty value for a null number) and finishes, since the call
     * continues outside this screen.
     */
    void placeGsmCall(String contactNumber) {
        startActivity(new Intent().setAction(Intent.ACTION_CALL)
                .setData(Uri.parse("tel:" + Uri.encode(contactNumber))));
        EventBus.getInstance().post(new Action(ActionType.CM_EVENT)
                .putString("type", "GSM.OUTGOING")
                .putString("value", ViewUtils.nullToEmpty(contactNumber)));
        finish();
    }

    /**
     * Sends command 102 carrying the element's ip, port, number (as username) and password, with
     * the contact as msisdn. The port is parsed before the try, so callers pass only elements that
     * isCallable accepted, whose port is all digits. A failed send is swallowed and the status
     * stays "Calling...".
     */
    void placeTemplateCall(String contactNumber, Template.TemplateElement element) {
        statusView.setText("Calling...");
        Intent intent = new Intent(this, PhoneService.class)
                .putExtra("command", 102)
                .putExtra("host", element.getAttribute("ip"))
                .putExtra("port", Integer.parseInt(element.getAttribute("port")))
                .putExtra("username", element.getAttribute("number"))
                .putExtra("password", element.getAttribute("password"))
                .putExtra("msisdn", contactNumber);
        try {
            PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT).send();
        } catch(Throwable t) {
            // ignore
        }
    }

    /**
     * Dimmed means full dim and brightness 0.01; otherwise the values saved in onCreate come back.
     * They are applied 100 ms later through WindowAttributesRunnable; new Handler() binds to the
     * calling thread's Looper, so call this from a thread that has one, such as the main thread.
     */
    void setScreenDimmed(boolean dimmed) {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.dimAmount = dimmed ? 1.0f : savedDimAmount;
        attr.screenBrightness = dimmed ? 0.01f : savedScreenBrightness;
        new Handler().postDelayed(new WindowAttributesRunnable(this, attr), 100L);
    }

    /**
     * True only when number, password, ip and port are all non-blank and port is only digits: port
     * "8080" passes, "80a" or "" fails, and a null element fails at once.
     */
    static boolean isCallable(Template.TemplateElement element) {
        return element != null &&
                !ViewUtils.isBlankOrNull(element.getAttribute("number")) &&
                !ViewUtils.isBlankOrNull(element.getAttribute("password")) &&
                !ViewUtils.isBlankOrNull(element.getAttribute("ip")) &&
                !ViewUtils.isBlankOrNull(element.getAttribute("port")) &&
                element.getAttribute("port").matches("\\d+");
    }

    static void sendMicVolume(int value) {
        EventBus.getInstance().post(new Action(ActionType.AUDIO_MIC_VOLUME)
                .putInt("level", value));
    }

    @Override
    protected final void onPermissionsResult(int resultCode, String[] permissions, int[] grantResults) {
        // not used
    }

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

    /**
     * Without a template there is nothing to show, so the screen closes. Otherwise the title comes
     * from the template's "title" element with the R.string.title fallback, then taskbar, drawer,
     * signal strength and GPS accuracy are drawn from the app's current latency and location.
     */
    @Override
    protected final void refreshOnResume() {
        if(template == null) {
            finish();
            return;
        }

        TextView title = ((TextView)findViewById(R.id.title));
        if(title != null) {
            title.setText(template.getElementValue(
                    "title", "text", getString(R.string.title)));
        }
        applyTaskbar(template);
        setupDrawer(template);
        applySignalStrength(template, ((FNBApp)getApplication()).latency);
        applyGpsAccuracy(template, ((FNBApp)getApplication()).location);
    }

    /**
     * Keypad buttons play a local DTMF tone and send command 107 with the digit; the speaker
     * button toggles speakerphone; hangup ends the call.
     */
    @Override
    public void onClick(View view) {
        AudioManager audio;
        String digit;

        switch(view.getId()) {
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
                // Each keypad button's tag must be a String digit; the tone plays only when
                // codeMap knows it, but the digit is sent to PhoneService either way.
                digit = (String) view.getTag();
                Integer toneId = PhoneServiceUtil.codeMap.get(digit);
                if(toneId != null && toneGenerator != null) {
                    toneGenerator.startTone(toneId, 100);
                }
                try {
                    PendingIntent.getService(this, 107,
                            new Intent(this, PhoneService.class)
                                    .putExtra("command", 107)
                                    .putExtra("digit", digit),
                            PendingIntent.FLAG_ONE_SHOT).send();
                } catch(Throwable t) {
                    // ignore
                }
                break;
            case R.id.speaker:
                audio = ((AudioManager)getSystemService(
                        Context.AUDIO_SERVICE));
                boolean wasSpeakerphoneOn = audio.isSpeakerphoneOn();

                View speakerView = findViewById(R.id.speaker);
                ((AudioManager)getSystemService(
                        Context.AUDIO_SERVICE))
                        .setSpeakerphoneOn(!wasSpeakerphoneOn);
                // Reads the state back rather than using !wasSpeakerphoneOn, so the button shows
                // what AudioManager actually applied.
                speakerView.setSelected(audio.isSpeakerphoneOn());
                break;
            case R.id.hangup:
                hangUp();
                break;
        }
    }

    /**
     * Sends command 105 and finishes even if the send failed, so the screen never stays open after
     * hangup is pressed.
     */
    final void hangUp() {
        try {
            PendingIntent.getService(this, 105,
                    new Intent(this, PhoneService.class)
                            .putExtra("command", 105),
                    PendingIntent.FLAG_ONE_SHOT).send();
        } catch(Throwable t) {
            // ignore
        }
        finish();
    }

    /**
     * Command 103 carries only the msisdn, unlike placeTemplateCall, which also sends host, port
     * and credentials.
     */
    final void startVoipCall(String contactNumber) {
        statusView.setText("Calling...");
        Intent intent = new Intent(this, PhoneService.class)
                .putExtra("command", 103)
                .putExtra("msisdn", contactNumber);
        try {
            PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT).send();
        } catch(Throwable t) {
            // ignore
        }
    }

    /**
     * Splits elapsed time into parts: a diff of 3,725,000 ms gives seconds 3725 % 60 = 5, minutes
     * 62 % 60 = 2, hours 1, shown "1:02:05"; under an hour it is "m:ss", such as "2:05". With 500
     * ms ticks the text changes only once per second. synchronized keeps the compare and update of
     * the three fields whole across concurrent calls.
     */
    final synchronized void updateCallTimer() {
        long diff = System.currentTimeMillis() - callStartMillis;
        long newSeconds = (diff / 1000) % 60;
        long newMinutes = (diff / (60 * 1000)) % 60;
        long newHours = (diff / (60 * 60 * 1000));

        if(hours != newHours || minutes != newMinutes || seconds != newSeconds) {
            hours = newHours;
            minutes = newMinutes;
            seconds = newSeconds;

            if(hours > 0) {
                statusView.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            } else {
                statusView.setText(String.format("%d:%02d", minutes, seconds));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate so the layout inflates in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams attr = getWindow().getAttributes();

        toneGenerator = new ToneGenerator(
                AudioManager.STREAM_DTMF, 60);
        statusView = (TextView) findViewById(R.id.status);
        timer = new Timer();
        pendingTimerTask = new AtomicReference<TimerTask>();

        savedDimAmount = attr.dimAmount;
        savedScreenBrightness = attr.screenBrightness;
        Intent i = getIntent();
        // The labelled block lets each successful route break out early; only routes that fall
        // through reach the GSM dialog at the end.
        placeCall: {
            if(i != null && "answer".equals(
                    getIntent().getStringExtra("command"))) {
                // Answer path: both number and displayName take the "number" extra, and command
                // 104 answers with it as msisdn.
                number = i.getStringExtra("number");
                displayName = i.getStringExtra("number");
                Intent answer = new Intent(this, PhoneService.class)
                        .putExtra("command", 104)
                        .putExtra("msisdn", number);
                try {
                    PendingIntent.getService(this, 0, answer,
                            PendingIntent.FLAG_ONE_SHOT).send();
                } catch(Throwable t) {
                    // ignore
                }
            } else if (template != null) {
                Template.TemplateElement voipPushSupportElement =
                        template.findElement("calluser");
                ConnectNumber connectNumber = ((FNBApp)getApplication()).connectNumber;

                number = template.getElementValue(
                        "callnumber", "number", "");
                displayName = template.getElementValue(
                        "callnumber", "display", "");

                // A callable "calluser" element with Wi-Fi or mobile data connected shows
                // OutsideCallDialog; without a network it falls through to the GSM dialog.
                if(isCallable(voipPushSupportElement)) {
                    voipPushSupportElement.getAttribute("ip");
                    if(isNetworkConnected()) {
                        OutsideCallDialog outsideDialog = new OutsideCallDialog(this);
                        outsideDialog.setOnDismissListener(
                                new TemplateDismissListener(this, outsideDialog,
                                        voipPushSupportElement, number));
                        outsideDialog.show();
                        break placeCall;
                    }
                } else if(connectNumber != null) {
                    FNBApp app = (FNBApp)getApplication();
                    // The threshold comes from the cache key "voip.signal.level.threshold", or 100
                    // if absent or not all digits. With 100, a latency of 80 calls over VoIP at
                    // once, while 150 falls to the network check and SignalCallDialog.
                    String voipSignalThreshold = app.cache.get("voip.signal.level.threshold");
                    int signalThreshold = voipSignalThreshold != null && 
                            voipSignalThreshold.matches("\\d+") ?
                            Integer.parseInt(voipSignalThreshold) : 100; 
                    boolean hasWifiSignal = app.latency <= signalThreshold;

                    if(hasWifiSignal) {
                        startVoipCall(number);
                        break placeCall;
                    }

                    String ip = connectNumber.ip;
                    if(isNetworkConnected()) {
                        SignalCallDialog signalDialog = new SignalCallDialog(this);
                        signalDialog.setOnDismissListener(
                                new DismissActionListener(this, signalDialog, number));
                        signalDialog.show();
                        break placeCall;
                    }
                }

                // Reached when no template-element, VoIP or signal route broke out of the block,
                // including when no network is connected.
                GsmCallDialog gsmDialog = new GsmCallDialog(this);
                gsmDialog.setOnDismissListener(
                        new ErrorDismissListener(this, gsmDialog, number));
                gsmDialog.show();
            }
        }

        // register for proximity readings
        SensorManager sensor = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        // Registers for every proximity sensor the device lists, not just the default one.
        if (sensor != null) {
            List<Sensor> sensors = sensor
                    .getSensorList(Sensor.TYPE_PROXIMITY);
            if (sensors != null) {
                for (Sensor s : sensors) {
                    sensor.registerListener(sensorListener, s,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }

        AudioManager audio = (AudioManager)getSystemService(
                Context.AUDIO_SERVICE);

        if (("motorola".equalsIgnoreCase(Build.MANUFACTURER) && 
                "milestone".equalsIgnoreCase(Build.MODEL))) {
        }

        if (("samsung".equalsIgnoreCase(Build.MANUFACTURER) && 
                "GT-I9100".equalsIgnoreCase(Build.MODEL))) {
        }

        if (("samsung".equalsIgnoreCase(Build.MANUFACTURER) && 
                "Nexus S".equalsIgnoreCase(Build.MODEL))) {
        }

        String inCallMode = ((FNBApp)getApplication())
                .cache.get("mode.in.call");
        if("true".equals(inCallMode)) {

        } else if("false".equals(inCallMode)) {

        }

        // The current mode and speakerphone state are saved before speakerphone is forced off, so
        // onDestroy can restore both.
        if (audio != null) {
            savedAudioMode = audio.getMode();
            savedSpeakerphoneOn = audio.isSpeakerphoneOn();
            audio.setSpeakerphoneOn(false);
        }
        
        // grab mic-volume from settings - by default, from config
        int microphoneLevel = RecorderFactory.parseCodecMode(
                ((FNBApp)getApplication())
                .cache.get("microphone.volume"));
        SharedPreferences prefs = getSharedPreferences(
                "settings", MODE_PRIVATE);
        microphoneLevel = prefs.getInt("microphone", microphoneLevel);

        final SeekBar seekBar = (SeekBar)findViewById(R.id.slider);
        sendMicVolume(microphoneLevel);
        if (seekBar != null) {
            seekBar.setMax(10);
            seekBar.setProgress(microphoneLevel);
            seekBar.setOnSeekBarChangeListener(
                    new ProgressClampListener(this, seekBar));
        }

        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // react to phone-events
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(
                EventType.PHONE_ANSWERED));
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(
                EventType.PHONE_REJECTED));
        ViewUtils.registerEventListener(this, callEventListener, new Event.Filter(
                EventType.PHONE_HUNGUP));
        
        // listen for call-state changes
        if(phone != null) {
            phone.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Unregisters every listener, restores audio, releases the tone generator, stops timers and
     * restores the window before exitApp.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewUtils.unregisterEventListener(callEventListener);
        SensorManager sensor = (SensorManager)getSystemService(
                Context.SENSOR_SERVICE);
        AudioManager audio = (AudioManager)getSystemService(
                Context.AUDIO_SERVICE);
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (sensor != null) {
            sensor.unregisterListener(sensorListener);
        }
        if (audio != null) {
            audio.setSpeakerphoneOn(savedSpeakerphoneOn);
            audio.setMode(savedAudioMode);
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        if(phone != null) {
            phone.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // The pending task is cancelled first, then the Timer itself; after timer.cancel any
        // further schedule throws.
        TimerTask pendingTimer = pendingTimerTask.getAndSet(null);
        if(pendingTimer != null) {
            pendingTimer.cancel();
        }

        // ensure timer is destroyed as well
        timer.cancel();
        
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.dimAmount = savedDimAmount;
        attr.screenBrightness = savedScreenBrightness;
        getWindow().setAttributes(attr);

        exitApp();
    }

    /**
     * Pairs with onResume: the volume keys go back to the earlier stream and the screen lock is
     * released.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // restore the former volume control stream
        setVolumeControlStream(savedVolumeStream);
        if(wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lock wakes the screen and has no timeout; it is held until onPause releases it.
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            // obtain a screen lock on the phone
            wakeLock = power.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.SCREEN_DIM_WAKE_LOCK, "za.co.selvevo.connect.itt.InCall");
            wakeLock.acquire();
        }

        TextView title = ((TextView)findViewById(R.id.title));
        if(title != null) {
            // The title key is the display name when it is non-blank, otherwise the number (empty
            // if null), resolved through dataStore.lookup.
            String key = ViewUtils.isBlankOrNull(displayName) ?
                    ViewUtils.nullToEmpty(number) : displayName;
            title.setText(((FNBApp)getApplication()).dataStore.lookup(key));
        }

        // Records the current stream before switching the volume keys to the voice-call stream, so
        // onPause can put it back.
        savedVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * True when either Wi-Fi or mobile data reports CONNECTED; a network type the device lacks,
     * returned as null, counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        boolean isConnected = wifiNetwork != null &&
                wifiNetwork.getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo dataNetwork = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        isConnected = dataNetwork != null &&
                dataNetwork.getState() == NetworkInfo.State.CONNECTED ||
                isConnected;
        return isConnected;
    }
}

/*
 * Hosts the voice calling engine as an Android service. Intent commands in onStartCommand become
 * task objects queued on one single-thread executor, so login, dialling, answering and the other
 * call operations run one at a time. The tasks, the timer tasks and the controller callbacks share
 * the active controller and the remote party through atomic references. The call-start and answer
 * callbacks act only while their controller is still the active one. The callback methods here
 * drive the ringtone, the ring-out tone and the status timer, and post events on the EventBus.
 */
package za.co.selvevo.connect.itt.voip;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.call.CallController;
import app.call.CallParty;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.DaemonThreadFactory;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

public class PhoneService extends Service {

    private static final String TAG = PhoneService.class.getSimpleName();

    /**
     * With one thread, tasks run in the order they were submitted. A retry task looping over
     * failed logins therefore delays every command queued after it.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Attempt counter shared by both retry tasks; onStartCommand sets it to zero before queueing
     * either one.
     */
    public int retryCount = 0;

    IBinder binder = new PhoneServiceBinder(this);
    public AtomicReference<CallController> activeCall = new AtomicReference<>();
    AtomicReference<CallParty> remoteParty = new AtomicReference<>();
    /**
     * Set to true by onCallStarted and to false by a successful dial. It selects the INCOMING or
     * OUTGOING prefix of the answer and hangup event types.
     */
    boolean incoming = false;

    /**
     * onCreate replaces this pool with a one-stream pool that holds the ring-out sound.
     */
    SoundPool soundPool = new SoundPool(5, 0, 0);
    /**
     * Fires PingTimerTask. Each successful session start replaces this timer, and reset and
     * onDestroy cancel it.
     */
    Timer pingTimer;

    /**
     * Stream id from the latest notifyReady call, used to stop the looping ring-out tone.
     */
    int streamId;
    int ringOutSoundId;
    Ringtone ringtone;
    /**
     * Created by onCallIncoming with a 500 ms period, and cancelled by endCall, reset and
     * onDestroy.
     */
    Timer statusTimer;

    private boolean wifiPreferred = false;
    // 0 = PJSIP, 1 = Android SIP, 2 = IAX2
    int connectionMode = 0;

    private EventListener settingsListener = new AudioSettingsListener(this);
    private EventListener resetListener = new ResetListener(this);

    static void onStatusChanged(int latency) {
        EventBus.getInstance().post(new Event(EventType.PHONE_QUALITY).withInt("latency", latency));
    }

    /**
     * Catches any Throwable from the ringtone so that a failing stop cannot break the hangup or
     * answer path. A null ringtone, which is left when storage permission is missing, is skipped.
     */
    static void stopRingtone(Ringtone ringtone) {
        try {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (Throwable e) {
            // don't care
        }
    }

    /**
     * Cancels status polling and posts a hangup CM_EVENT. The event type follows the incoming
     * flag, and its value is the party name, or *** UNKNOWN *** when there is no party. HangupTask
     * then starts on a new daemon thread instead of the executor, so it does not wait behind
     * queued tasks such as a retry loop.
     */
    final synchronized void endCall(CallController call, CallParty party) {
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        EventBus eventBus = EventBus.getInstance();
        if (party == null) {
            eventBus.post(new Action(ActionType.CM_EVENT)
                    .withString("type", incoming ? "VOIP.INCOMING.HANGUP" : "VOIP.OUTGOING.HANGUP")
                    .withString("value", "*** UNKNOWN ***"));
        } else {
            eventBus.post(new Action(ActionType.CM_EVENT)
                    .withString("type", incoming ? "VOIP.INCOMING.HANGUP" : "VOIP.OUTGOING.HANGUP")
                    .withString("value", ViewUtils.nullToEmpty(party.getName())));

        }
        HangupTask hangupTask = new HangupTask(this, call, eventBus);

        DaemonThreadFactory.getInstance().newThread(hangupTask).start();
    }

    void onCallStarted(CallController call, CallParty party) {
        // Callbacks from a controller that is no longer active, such as one replaced by a later
        // retry, are ignored. A null active call never matches.
        if (activeCall.get() == call && activeCall.get() != null) {
            remoteParty.set(party);
            incoming = true;
            Ringtone ringtone = this.ringtone;
            if (ringtone != null) {
                try {
                    ringtone.play();
                } catch (Throwable e) {
                    // don't care
                }
            }
            EventBus eventBus = EventBus.getInstance();
            // The number field of PHONE_INCOMING carries the party name, or *** UNKNOWN *** when
            // no party is given.
            if (party == null) {
                eventBus.post(new Event(EventType.PHONE_INCOMING).withString("number", "*** UNKNOWN ***"));
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", "VOIP.INCOMING")
                        .withString("value", "*** UNKNOWN ***"));
            } else {
                eventBus.post(new Event(EventType.PHONE_INCOMING).withString("number", party.getName()));
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", "VOIP.INCOMING")
                        .withString("value", ViewUtils.nullToEmpty(party.getName())));
            }
        }
    }

    void onCallIncoming(CallController call, CallParty party) {
        // Same identity check as onCallStarted.
        if (activeCall.get() == call && activeCall.get() != null) {
            // Stops the ringtone started by onCallStarted and replaces any earlier status timer.
            // The new timer polls every 500 ms starting now, using the party number, or null when
            // there is no party.
            stopRingtone(ringtone);
            String id = party == null ? null : party.getNumber();
            if (statusTimer != null) {
                statusTimer.cancel();
            }
            statusTimer = new Timer();
            if (statusTimer != null) {
                statusTimer.scheduleAtFixedRate(new StatusTimerTask(this, id), 0L, 500L);
            }
            EventBus eventBus = EventBus.getInstance();
            if (party == null) {
                // PHONE_ANSWERED carries the current wall-clock time in milliseconds as the call
                // start.
                eventBus.post(new Event(EventType.PHONE_ANSWERED).withLong("start", System.currentTimeMillis()));
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", incoming ? "VOIP.INCOMING.ANSWERED" : "VOIP.OUTGOING.ANSWERED")
                        .withString("value", ViewUtils.nullToEmpty("*** UNKNOWN ***")));
            } else {
                eventBus.post(new Event(EventType.PHONE_ANSWERED).withLong("start", System.currentTimeMillis()));
                eventBus.post(new Action(ActionType.CM_EVENT)
                        .withString("type", incoming ? "VOIP.INCOMING.ANSWERED" : "VOIP.OUTGOING.ANSWERED")
                        .withString("value", ViewUtils.nullToEmpty(party.getName())));
            }
        }
    }

    /**
     * Stops the ring-out tone when a call is answered, ends, is busy or rejected.
     */
    void clearCallState() {
        soundPool.stop(streamId);
    }

    void onRelease() {
        clearCallState();
    }

    /**
     * Called when the far end rings. Loops (-1) at 0.1 volume on both channels until
     * clearCallState stops this stream id.
     */
    void notifyReady() {
        streamId = soundPool.play(ringOutSoundId, 0.1F, 0.1F, 1, -1, 1.0F);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();

        FNBApp fnbApp = (FNBApp) getApplication();
        // Mode 1 is chosen when the application's arm64 flag is set and mode 0 otherwise; mode 2
        // is not chosen here.
        wifiPreferred = fnbApp.arm64;
        connectionMode = wifiPreferred ? 1 : 0;

        // Without permission to read storage, ringtone stays null, and every use of ringtone
        // checks for that.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            ringtone = RingtoneManager.getRingtone(this,
                    RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
        }

        // The field's five-stream pool is released before a one-stream pool takes its place.
        // ringOutSoundId must be loaded into the new pool because sound ids belong to the pool
        // that loaded them.
        soundPool.release();
        soundPool = new SoundPool(1, 0, 0);
        ringOutSoundId = soundPool.load(this, R.raw.ringout, 1);

        // The same settings listener is registered once for each audio action, and the reset
        // listener receives PHONE_RESET events.
        ViewUtils.registerEventListener(this, settingsListener, new Action.Filter(ActionType.AUDIO_CODEC));
        ViewUtils.registerEventListener(this, settingsListener, new Action.Filter(ActionType.AUDIO_JITTERBUFFER));
        ViewUtils.registerEventListener(this, settingsListener, new Action.Filter(ActionType.AUDIO_MIC_VOLUME));
        ViewUtils.registerEventListener(this, resetListener, new Event.Filter(EventType.PHONE_RESET));
    }


    public void onDestroy() {
        super.onDestroy();

        // Timers are cancelled before the executor shuts down, so they stop queueing ping and
        // status tasks. The active call is cleared first, so tasks still in the queue find no
        // controller, while the DisconnectTask submitted before shutdown still runs.
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        CallController previousCall = activeCall.getAndSet(null);
        if (previousCall != null) {
            executor.submit(new DisconnectTask(this, previousCall));
        }
        executor.shutdown();
        EventBus eventBus = EventBus.getInstance();
        ViewUtils.unregisterEventListener(settingsListener);
        ViewUtils.unregisterEventListener(resetListener);
        soundPool.unload(ringOutSoundId);
        soundPool.release();
        eventBus.post(new Event(EventType.PHONE_STOPPED));
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing command extra reads as 0, which matches no case and does nothing; a null
            // intent is skipped as well.
            int command = intent.getIntExtra("command", 0);
            String msisdn = intent.getStringExtra("msisdn");
            switch (command) {
                case 100: // login
                    String server = intent.getStringExtra("host");
                    // The port defaults to 4569 when the extra is absent, and both login paths set
                    // the retry counter to zero before queueing their task.
                    int port = intent.getIntExtra("port", 4569);
                    String username = intent.getStringExtra("username");
                    String password = intent.getStringExtra("password");
                    retryCount = 0;
                    executor.submit(new LoginRetryTask(this, server, port, username, password));
                    break;
                case 102: // login and call
                    String host = intent.getStringExtra("host");
                    int port1 = intent.getIntExtra("port", 4569);
                    String user = intent.getStringExtra("username");
                    String pass = intent.getStringExtra("password");
                    String number = intent.getStringExtra("msisdn");
                    retryCount = 0;
                    executor.submit(new CallRetryTask(this, host, port1, user, pass, number));
                    break;
                case 103: // dial
                    executor.submit(new DialTask(this, msisdn));
                    break;
                case 104: // answer
                    executor.submit(new AnswerTask(this));
                    break;
                case 105: // hang up
                    executor.submit(new EndRingTask(this));
                    break;
                case 101: // stop
                    executor.submit(new StopCallTask(this));
                    break;
                case 106: // reject
                    executor.submit(new RejectCallTask(this));
                    break;
                case 107: // send digit
                    String digit = intent.getStringExtra("digit");
                    executor.submit(new SendDigitTask(this, digit));
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}

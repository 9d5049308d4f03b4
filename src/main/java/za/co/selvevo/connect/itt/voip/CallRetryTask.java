/*
 * Connects to the voice server and then dials a number, running as one job on the service's single
 * executor thread. Each pass of the loop waits half a second, builds a controller for the current
 * connection mode, stores it as the service's active call and starts a session. A successful start
 * restarts the ping timer and ends the loop, and only after that is the number dialled. The
 * service's shared retry counter, which onStartCommand resets to zero before queueing this task,
 * limits the attempts, and commands queued behind this task wait until it returns.
 */
package za.co.selvevo.connect.itt.voip;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Timer;

import fnb.buffer.ConcurrentPacketQueue;
import app.call.AsteriskCallController;
import app.call.CallController;
import app.call.CallParty;
import fnb.control.RecorderFactory;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.sip.AndroidSip;
import za.co.selvevo.connect.sip.PJSIP;

final class CallRetryTask implements Runnable {
    final PhoneService service;
    final String host;
    final int port;
    final String username;
    final String password;
    final String msisdn;

    CallRetryTask(PhoneService service, String host, int port, String username, String password, String msisdn) {
        this.service = service;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.msisdn = msisdn;
    }

    @Override
    public final void run() {
        int result = -1;
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The counter is shared with LoginRetryTask and is reset only in onStartCommand. The
            // 11th increment returns, so at most 10 sessions are tried, and after giving up no
            // number is dialled.
            service.retryCount++;
            if (service.retryCount > 10) {
                return;
            }
            int bindPort = port;
            WifiManager manager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
            // The bind port becomes 4571 only in mode 2 on an enabled Wi-Fi link with this SSID;
            // every other case keeps the requested port.
            if (service.connectionMode == 2 && manager.isWifiEnabled()) {
                WifiInfo connectionInfo = manager.getConnectionInfo();
                if (connectionInfo != null && "wmobilec".equalsIgnoreCase(connectionInfo.getSSID())) {
                    bindPort = 4571;
                }
            }
            FNBApp app = (FNBApp) service.getApplicationContext();
            int pingInterval = 15000;
            String pingStr = app.cache.getString("voip.signal.ping.interval");
            // Only an all-digit value replaces the 15000 ms default, so a blank, negative or
            // non-numeric setting is ignored.
            if (pingStr != null && pingStr.matches("[0-9]+")) {
                pingInterval = Integer.parseInt(pingStr);
            }
            CallController call = null;
            // A connection mode other than 0, 1 or 2 leaves call null. That null is still stored
            // as the active call and counts as a failed attempt.
            switch (service.connectionMode) {
                case 2:
                    SharedPreferences settings = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    Codec codec = Codec.fromCode(settings.getInt("codec", Codec.GSM.code));
                    int jitterBuffer = settings.getInt("jitterbuffer", 5);
                    int micGain = settings.getInt("microphone", RecorderFactory.parseCodecMode(((FNBApp) service.getApplication()).cache.getString("microphone.volume")));
                    ConcurrentPacketQueue queue = new ConcurrentPacketQueue();
                    call = new AsteriskCallController(
                            host,
                            bindPort,
                            username,
                            password,
                            queue,
                            codec.payloadType,
                            jitterBuffer,
                            micGain,
                            new CallStateListener(service, "IAX2"));
                    break;
                case 1:
                    call = new AndroidSip(
                            service,
                            host,
                            bindPort,
                            username,
                            password,
                            new CallStateListener(service, "PJSIP"));
                    break;
                case 0:
                    call = new PJSIP(
                            service,
                            host,
                            bindPort,
                            username,
                            password,
                            new CallStateListener(service, "PJSIP"));
                    break;
            }
            // The new controller replaces the previous one before its session starts. Callbacks
            // that carry an older controller then fail the identity checks in PhoneService and
            // HangupTask.
            service.activeCall.set(call);
            result = -1;
            if (call != null) {
                int status = call.startSession(service, false, pingInterval);
                if (status == 0) {
                    result = 0;
                    if (service.pingTimer != null) {
                        service.pingTimer.cancel();
                    }
                    // A cancelled Timer cannot be scheduled again, so a new one is created. The
                    // first ping fires at once and then every pingInterval milliseconds.
                    service.pingTimer = new Timer();
                    service.pingTimer.scheduleAtFixedRate(new PingTimerTask(service), 0L, pingInterval);
                }
            }
        } while (result != 0);

        // This is reached only after a session has started, because hitting the retry cap returns
        // early. From here the steps match DialTask.
        if (!ViewUtils.isBlankOrNull(msisdn)) {
            CallController activeCall = service.activeCall.get();
            if (activeCall != null) {
                CallParty party = activeCall.dial(msisdn);
                if (party != null) {
                    service.remoteParty.set(party);
                    service.incoming = false;
                    EventBus.getInstance().post(new Action(ActionType.CM_EVENT)
                            .withString("type", "VOIP.OUTGOING")
                            .withString("value", ViewUtils.nullToEmpty(msisdn)));
                }
            }
        }
    }
}

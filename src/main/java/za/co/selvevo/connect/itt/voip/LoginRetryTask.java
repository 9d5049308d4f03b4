/*
 * Logs in to the voice server without placing a call, running on the service's single executor
 * thread. Each pass of the loop sleeps half a second, builds a controller for the connection mode,
 * stores it as the active call and starts a session with the login flag set. A successful start
 * restarts the ping timer and ends the loop. The retry counter, shared with CallRetryTask and
 * reset by onStartCommand before queueing, limits the work to 10 attempts. After the last attempt,
 * the last controller built stays stored as the active call.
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
import fnb.control.RecorderFactory;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.sip.AndroidSip;
import za.co.selvevo.connect.sip.PJSIP;

final class LoginRetryTask implements Runnable {
    final PhoneService service;
    final String host;
    final int port;
    final String username;
    final String password;

    LoginRetryTask(PhoneService service, String host, int port, String username, String password) {
        this.service = service;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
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
            // The 11th increment breaks out of the loop. Nothing follows the loop, so this has the
            // same effect as returning.
            service.retryCount++;
            if (service.retryCount > 10) {
                break;
            }

            int bindPort = port;
            WifiManager manager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
            // In mode 2, on an enabled Wi-Fi link with this SSID, the controller binds to port
            // 4571 instead of the requested port.
            if (service.connectionMode == 2 && manager.isWifiEnabled()) {
                WifiInfo connectionInfo = manager.getConnectionInfo();
                if (connectionInfo != null && "wmobilec".equalsIgnoreCase(connectionInfo.getSSID())) {
                    bindPort = 4571;
                }
            }
            int pingInterval = 15000;
            FNBApp app = (FNBApp) service.getApplicationContext();
            String pingStr = app.cache.getString("voip.signal.ping.interval");
            // The cached interval is used only when it is all digits; otherwise the 15000 ms
            // default stays.
            if (pingStr != null && pingStr.matches("[0-9]+")) {
                pingInterval = Integer.parseInt(pingStr);
            }
            CallController call = null;
            // Any mode other than 0, 1 or 2 leaves call null. That null still becomes the active
            // call and counts as a failed attempt.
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
            service.activeCall.set(call);
            result = -1;
            if (call != null) {
                // This passes true to startSession, where CallRetryTask passes false. Only a
                // status of 0 counts as success.
                int status = call.startSession(service, true, pingInterval);
                if (status == 0) {
                    result = 0;
                    if (service.pingTimer != null) {
                        service.pingTimer.cancel();
                    }
                    // The old timer is cancelled and a new one created, because a cancelled Timer
                    // cannot be rescheduled. Pings start immediately.
                    service.pingTimer = new Timer();
                    service.pingTimer.scheduleAtFixedRate(new PingTimerTask(service), 0L, pingInterval);
                }
            }
        } while (result != 0);
    }
}

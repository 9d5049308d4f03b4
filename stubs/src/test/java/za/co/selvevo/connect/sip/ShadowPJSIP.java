/*
 * Routes the app's PJSIP calls to its own IAX2 engine, AsteriskCallController: start() keeps the
 * port and picks the engine's codec id, and register() must come next, since it builds the engine
 * and opens its session. After that, call, answer, hangup and dtmf find each party by the place
 * number that place() hands out, counting up from 1. The engine's events reach the app through the
 * real object's callbacks.
 */
package za.co.selvevo.connect.sip;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import app.call.AsteriskCallController;
import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;
import fnb.buffer.ConcurrentPacketQueue;

/**
 * Stands in for the native PJSIP library "sip-opensl" (PJSIP's natives; the device library is not
 * in the tree). There is no SIP stack on this host: registration and calls are carried by the
 * app's own IAX2 engine (app.call.AsteriskCallController) to the server named in register(), on
 * the port given to start(); the engine's events come back through PJSIP's own callbacks
 * (regstatusupdate, incoming, ringing, connected, disconnected) as the library would send them.
 * PJSIP's own static block still runs: it tries to load the library and goes on without it.
 */
@Implements(PJSIP.class)
public class ShadowPJSIP {
    @RealObject
    private PJSIP real;
    private int serverPort;
    private int codecId;
    private final java.util.Set<Integer> incoming = new java.util.HashSet<>();
    private final java.util.Set<Integer> answered = new java.util.HashSet<>();
    private String domain;
    private AsteriskCallController engine;
    private final Map<Integer, CallParty> calls = new HashMap<>();
    private final Map<CallParty, Integer> places = new HashMap<>();
    private int nextPlace = 1;

    @Implementation
    protected static void initialise() {
    }

    @Implementation
    protected int start(int transportPort, String codec, String proxy, boolean aecEnabled, int aecTail, int micGain,
                        int jitterBuffer) {
        serverPort = transportPort;
        // codec ids of the engine: 1 GSM, 2 u-law, 3 A-law
        codecId = codec.startsWith("PCMU") ? 2 : codec.startsWith("PCMA") ? 3 : 1;
        return 0;
    }

    @Implementation
    protected int register(String id, String host, String number, String password, boolean suspend) {
        domain = host.startsWith("sip:") ? host.substring(4) : host;
        try {
            engine = new AsteriskCallController(domain, serverPort, number, password, new ConcurrentPacketQueue(), codecId, 5, 5,
                    new Events());
        } catch (IllegalArgumentException e) {
            return -1;
        }
        real.regstatusupdate("Registering");
        return engine.startSession(RuntimeEnvironment.getApplication(), true, 15000);
    }

    @Implementation
    protected int call(String number, PJSIPCall sipCall) {
        String digits = number.startsWith("sip:") ? number.substring(4, number.indexOf('@')) : number;
        CallParty party = engine == null ? null : engine.dial(digits);
        if (party == null) {
            return -1;
        }
        sipCall.setCallID(place(party));
        return 0;
    }

    @Implementation
    protected int answer(int place) {
        CallParty party = calls.get(place);
        if (party == null) {
            return -1;
        }
        answered.add(place);
        engine.answer2(party);
        return 0;
    }

    @Implementation
    protected int hangup(int place) {
        CallParty party = calls.get(place);
        if (party == null) {
            return -1;
        }
        // an incoming call not yet answered is declined
        if (incoming.contains(place) && !answered.contains(place)) {
            engine.reject(party);
        } else {
            engine.hangUp(party);
        }
        return 0;
    }

    @Implementation
    protected int dtmf(int place, String digits) {
        CallParty party = calls.get(place);
        if (party == null) {
            return -1;
        }
        for (char c : digits.toCharArray()) {
            engine.sendDtmf(party, String.valueOf(c));
        }
        return 0;
    }

    @Implementation
    protected int mic(float gain) {
        return 0;
    }

    @Implementation
    protected int deregister() {
        if (engine != null) {
            engine.hold();
        }
        return 0;
    }

    @Implementation
    protected int ping(String host) {
        return engine == null ? -1 : 0;
    }

    @Implementation
    protected int idle(int place, int maxTime) {
        return 0;
    }

    @Implementation
    protected int stop() {
        if (engine != null) {
            engine.shutdown(RuntimeEnvironment.getApplication());
            engine = null;
        }
        return 0;
    }

    private synchronized int place(CallParty party) {
        Integer place = places.get(party);
        if (place == null) {
            place = nextPlace++;
            places.put(party, place);
            calls.put(place, party);
        }
        return place;
    }

    private String uri(CallParty party) {
        return "sip:" + party.getName() + "@" + domain;
    }

    /** The engine's events as the library's callbacks. */
    private final class Events implements CallListener {
        public void onReady() {
            for (Map.Entry<Integer, CallParty> e : calls.entrySet()) {
                real.ringing(e.getKey(), uri(e.getValue()));
            }
        }

        public void onStatusChanged(int statusCode) {
            real.regstatusupdate("Registration failed (" + statusCode + ")");
        }

        public void onCallStarted(CallController c, CallParty party) {
            incoming.add(place(party));
            real.incoming(place(party), uri(party));
        }

        public void onHangup() {
        }

        public void onCallIncoming(CallController c, CallParty party) {
            answered.add(place(party));
            real.connected(place(party), uri(party));
        }

        public void onRelease() {
        }

        public void onCallDialing(CallController c, CallParty party) {
            onCallConnected(c, party);
        }

        public void onCallConnected(CallController c, CallParty party) {
            real.disconnected(place(party), uri(party));
        }

        public boolean isBusy() {
            return false;
        }

        public void onTerminated() {
        }
    }
}

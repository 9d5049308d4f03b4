/*
 * Runs AndroidSip end to end against an in-process IaxPeer on loopback: it registers, fails a
 * session for an empty host, places an outgoing call that the app hangs up, and answers an
 * incoming call. Progress is checked from two logs: the peer's own log and the events list filled
 * by the listener. await polls both. The party captured by onCallStarted is the one later passed
 * to answer2, so that step depends on the await just before it.
 */
package za.co.selvevo.connect.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.call.CallController;
import app.call.CallListener;
import app.call.CallParty;
import callpeer.IaxPeer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import za.co.selvevo.connect.itt.voip.PhoneServiceTest;

/** The arm64 engine: the platform SIP API (its stand-in on this host) against the call peer. */
@RunWith(RobolectricTestRunner.class)
public class AndroidSipTest {
    /**
     * Written from listener callbacks and read by the test thread, so a copy-on-write list lets
     * both use it without a lock.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private CallParty incoming;

    private final CallListener listener = new CallListener() {
        public void onReady() { }
        public void onStatusChanged(int statusCode) { }
        // Keeps the party so that answer2 can be given it later. The test waits for this
        // "incoming" line after the peer places a call.
        public void onCallStarted(CallController c, CallParty p) { incoming = p; events.add("incoming " + p.getName()); }
        public void onHangup() { }
        public void onCallIncoming(CallController c, CallParty p) { events.add("connected " + p.getName()); }
        public void onRelease() { }
        public void onCallDialing(CallController c, CallParty p) { }
        public void onCallConnected(CallController c, CallParty p) { events.add("ended"); }
        public boolean isBusy() { return false; }
        public void onTerminated() { }
    };

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s in all), and idles the Robolectric main looper
     * on each pass so that callbacks posted there can run. If the line never appears, the final
     * assert prints the whole log.
     */
    private void await(java.util.function.Supplier<List<String>> log, String line) throws InterruptedException {
        for (int i = 0; i < 100 && !log.get().contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(log.get() + " lacks " + line, log.get().contains(line));
    }

    @Test
    public void registersCallsAndTakesAnIncomingCall() throws Exception {
        PhoneServiceTest.microphoneInRealTime();
        IaxPeer peer = new IaxPeer(0);
        peer.addUser("alice", "secret");
        AndroidSip sip = new AndroidSip(RuntimeEnvironment.getApplication(), "127.0.0.1", peer.port(), "alice", "secret", listener);
        try {
            // 0 means the session started. The following await checks that the peer actually
            // received the REGISTER.
            assertEquals(0, sip.startSession(RuntimeEnvironment.getApplication(), true, 15000));
            await(peer::log, "REGISTER alice");

            // A host the SIP stack can't open fails the session.
            assertEquals(-1, new AndroidSip(RuntimeEnvironment.getApplication(), "", peer.port(), "bob", "secret", listener)
                    .startSession(RuntimeEnvironment.getApplication(), true, 15000));

            CallParty call = sip.dial("0800");
            await(() -> events, "connected 0800");
            sip.hangUp(call);
            await(peer::log, "HANGUP by app 0800 (User call hangup)");

            assertTrue(peer.call("alice", "0111"));
            await(() -> events, "incoming 0111");
            sip.answer2(incoming);
            await(peer::log, "ANSWERED alice");
        } finally {
            // Runs even when an assertion fails, so the engine and the peer are closed before
            // later tests.
            sip.shutdown(RuntimeEnvironment.getApplication());
            peer.close();
        }
    }
}

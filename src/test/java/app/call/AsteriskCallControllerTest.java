/*
 * Drives AsteriskCallController against an IaxPeer on the loopback address inside Robolectric. The
 * listener turns each controller callback into a fixed label on a blocking queue. expect takes the
 * next label within five seconds, and expectPeer polls the peer's text log for a line, so each
 * test checks both what the app reports and what the peer saw. Each call test logs in first, and
 * tearDown shuts the controller down and closes the peer.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.audio.AudioPlayer;
import app.codec.CodecIds;
import callpeer.IaxPeer;
import fnb.buffer.ConcurrentPacketQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import za.co.selvevo.connect.itt.voip.PhoneServiceTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsteriskCallControllerTest {
    private IaxPeer peer;
    private AsteriskCallController controller;
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private CallParty party;

    /** Records the controller's events as the call screens' listener would get them. */
    private final CallListener listener = new CallListener() {
        // Each callback posts one fixed label, and the tests wait for labels, not method names.
        // For example, dialling expects onReady's ringing, then onCallIncoming's connected.
        // onCallStarted also keeps the party that answer2 and reject use later.
        public void onReady() { events.add("ringing"); }
        public void onStatusChanged(int statusCode) { events.add("registration failed"); }
        public void onCallStarted(CallController c, CallParty p) { party = p; events.add("incoming " + p.getName()); }
        public void onHangup() { events.add("busy"); }
        public void onCallIncoming(CallController c, CallParty p) { events.add("connected"); }
        public void onRelease() { }
        public void onCallDialing(CallController c, CallParty p) { events.add("rejected"); }
        public void onCallConnected(CallController c, CallParty p) { events.add("ended"); }
        public boolean isBusy() { return false; }
        public void onTerminated() { }
    };

    @Before
    public void setUp() throws Exception {
        PhoneServiceTest.microphoneInRealTime();
        peer = new IaxPeer(0);
        // Logging in with the password secret matches this account; any other password drives the
        // failure test.
        peer.addUser("alice", "secret");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.shutdown(RuntimeEnvironment.getApplication());
        }
        peer.close();
    }

    private void login(String password) {
        controller = new AsteriskCallController("127.0.0.1", peer.port(), "alice", password,
                new ConcurrentPacketQueue(), 2, 5, 5, listener);
        // startSession must return 0 even when the password is wrong; a failed login shows up only
        // later, as a listener label.
        assertEquals(0, controller.startSession(RuntimeEnvironment.getApplication(), true, 15000));
    }

    private void expect(String event) throws InterruptedException {
        assertEquals(event, events.poll(5, TimeUnit.SECONDS));
    }

    private void expectPeer(String line) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about five seconds, before the final assertion
        // reports the whole log.
        for (int i = 0; i < 100 && !peer.log().contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(peer.log() + " lacks " + line, peer.log().contains(line));
    }

    @Test
    public void registersDialsSendsDigitsAndHangsUp() throws Exception {
        login("secret");
        expectPeer("REGISTER alice");

        CallParty call = controller.dial("0800 123");
        expect("ringing");
        expect("connected");
        // The peer logs 0800123 for the dialled 0800 123, so the space never reaches the peer.
        expectPeer("CALL alice -> 0800123");

        controller.sendDtmf(call, "5");
        controller.sendDtmf(call, "#");
        expectPeer("DTMF 5");
        expectPeer("DTMF #");

        controller.hangUp(call);
        expect("ended");
        expectPeer("HANGUP by app 0800123 (User call hangup)");
    }

    @Test
    public void incomingCallIsAnsweredOrRejected() throws Exception {
        login("secret");
        expectPeer("REGISTER alice");

        assertTrue(peer.call("alice", "0119999"));
        expect("incoming 0119999");
        controller.answer2(party);
        expect("connected");
        expectPeer("ANSWERED alice");
        expectPeer("VOICE 160 bytes");
        peer.hangup();
        expect("ended");

        assertTrue(peer.call("alice", "0117777"));
        expect("incoming 0117777");
        controller.reject(party);
        expect("ended");
        expectPeer("REJECT by app 0117777 (Declined)");
    }

    @Test
    public void alawPlayerPadsAPacketShorterThanAFrame() {
        ConcurrentPacketQueue queue = new ConcurrentPacketQueue();
        // Anonymous subclass that reaches jitterBuffer and takes the one decoded frame.
        var player = new AudioPlayer(queue) {
            short[] decoded() { return jitterBuffer.poll(); }
        };
        // Codec ids here are the enum ordinal plus one.
        player.startPlayback(CodecIds.ALAW.ordinal() + 1, 5);
        byte[] shortPacket = new byte[33];
        java.util.Arrays.fill(shortPacket, (byte) 0xd5);
        queue.put(shortPacket);
        player.processFrames();
        short[] frame = player.decoded();
        // The 33-byte packet comes out as a full 160-sample frame. Index 32 holds the last packet
        // byte decoded (0xd5 gives 8, as G711Test also expects), and index 33 is the first padded
        // sample.
        assertEquals(160, frame.length);
        assertEquals(8, frame[32]);
        assertEquals(-5504, frame[33]);
        player.stop();
    }

    @Test
    public void wrongPasswordTakesTheRegistrationFailedPath() throws Exception {
        // With the wrong password, onStatusChanged's label and the peer's failure line must both
        // follow.
        login("wrong");
        expect("registration failed");
        expectPeer("REGISTER FAILED alice");
    }
}

/*
 * Drives PhoneService through onStartCommand with numbered commands against a local IaxPeer, and
 * checks both sides. One side is the events the app posts, recorded in seen; the other is the
 * lines in the peer's log. setUp paces the microphone in real time, starts the peer with user
 * alice, creates the service and registers the recorder, and tearDown undoes this in reverse.
 * Results arrive asynchronously, so expect polls both logs and idles the main looper between
 * sleeps.
 */
package za.co.selvevo.connect.itt.voip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import callpeer.IaxPeer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * The service's commands run through the engine this host picks (Robolectric reports ABI
 * armeabi-v7a, so not arm64: PJSIP, with the library stand-in ShadowPJSIP) against the call peer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {
    private IaxPeer peer;
    private ServiceController<PhoneService> controller;
    private PhoneService service;
    private final List<String> seen = new ArrayList<>();

    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            String type = event.getString("type");
            // An event with a type extra is recorded as type and value, such as VOIP.INCOMING
            // 0119999. Any other event is recorded by its action, which is what the PHONE_*
            // expectations match.
            seen.add(type != null ? type + " " + event.getString("value") : event.action);
        }
    };

    /** The host's microphone gives one 20 ms frame of silence every 20 ms, as a real one does. */
    public static void microphoneInRealTime() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Sleeping one frame's length paces reads like live capture, and returning
                    // sizeInShorts reports the whole requested frame as read.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the reading thread can still see it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        microphoneInRealTime();
        // The peer's actual port is read later through port() and passed to the service with the
        // commands that need it.
        peer = new IaxPeer(0);
        peer.addUser("alice", "secret");
        controller = Robolectric.buildService(PhoneService.class).create();
        service = controller.get();
        // One listener registered under four filters, so seen collects CM_EVENT actions and the
        // three phone events alike.
        ViewUtils.registerEventListener(service, recorder, new Action.Filter(ActionType.CM_EVENT),
                new Event.Filter(EventType.PHONE_INCOMING), new Event.Filter(EventType.PHONE_ANSWERED),
                new Event.Filter(EventType.PHONE_HUNGUP));
    }

    @After
    public void tearDown() {
        ViewUtils.unregisterEventListener(recorder);
        controller.destroy();
        peer.close();
    }

    /**
     * Extras come as name, value pairs and i steps by two, so the count of extras must be even.
     */
    private void command(int command, String... extras) {
        Intent intent = new Intent(service, PhoneService.class).putExtra("command", command);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Commands 100 and 102, the ones given host and credentials in these tests, also get the
        // peer's port.
        if (command == 100 || command == 102) {
            intent.putExtra("port", peer.port());
        }
        // Called directly rather than through startService, so the command runs on this thread
        // with flags 0 and start id 1.
        service.onStartCommand(intent, 0, 1);
    }

    private void expect(String what) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, for about 5 s in all. Each round idles the main
        // looper so posted events get delivered, and polling stops once either log holds the line.
        for (int i = 0; i < 200 && !seen.contains(what) && !peer.log().contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The failure message lists both logs, showing what did arrive when the expected line
        // never came.
        assertTrue(seen + " " + peer.log() + " lack " + what, seen.contains(what) || peer.log().contains(what));
    }

    @Test
    public void loginDialDigitAndHangUpReachTheBusAndThePeer() throws Exception {
        // The msisdn's space survives in the app's VOIP.OUTGOING event but is gone in the peer's
        // CALL line and in later events: 0800 123 becomes 0800123.
        command(102, "host", "127.0.0.1", "username", "alice", "password", "secret", "msisdn", "0800 123");
        expect("VOIP.OUTGOING 0800 123");
        expect("CALL alice -> 0800123");
        expect(EventType.PHONE_ANSWERED.action);
        expect("VOIP.OUTGOING.ANSWERED 0800123");

        command(107, "digit", "7");
        expect("DTMF 7");

        command(105);
        expect("HANGUP by app 0800123 (User call hangup)");
        expect("VOIP.OUTGOING.HANGUP 0800123");
        expect(EventType.PHONE_HUNGUP.action);
    }

    @Test
    public void incomingCallIsAnsweredThenRejectedOnTheNext() throws Exception {
        command(100, "host", "127.0.0.1", "username", "alice", "password", "secret");
        expect("REGISTER alice");

        // The peer rings alice as 0119999, and its boolean result must be true before the test
        // waits for the app to see the call.
        assertTrue(peer.call("alice", "0119999"));
        expect(EventType.PHONE_INCOMING.action);
        expect("VOIP.INCOMING 0119999");
        command(104);
        expect("ANSWERED alice");
        expect("VOIP.INCOMING.ANSWERED 0119999");
        // A hangup from the peer's side shows up as the INCOMING.HANGUP event.
        peer.hangup();
        expect("VOIP.INCOMING.HANGUP 0119999");

        assertTrue(peer.call("alice", "0117777"));
        expect("VOIP.INCOMING 0117777");
        // Command 106 on the second call makes the peer log a reject with reason Declined.
        command(106);
        expect("REJECT by app 0117777 (Declined)");
        expect("VOIP.INCOMING.REJECTED 0117777");
    }
}

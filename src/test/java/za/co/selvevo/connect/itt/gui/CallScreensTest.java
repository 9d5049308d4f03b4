/*
 * Drives the call screens under Robolectric, with the phone service seen only through the intents
 * the screens start. Each test builds an Activity, taps its views and reads the next started
 * service or activity back from the application shadow. setUp grants the audio and call
 * permissions and registers recorder for CM_EVENT actions, so events collects one "type value"
 * string per reported event. Events reach the screens through the EventBus singleton and their
 * effects are posted to the main looper, so tests idle it before reading views. Only the push test
 * runs a real PhoneService against a local IaxPeer, and it polls with waitFor instead.
 */
package za.co.selvevo.connect.itt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.selvevo.connect.itt.net.BankServerRun.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import callpeer.IaxPeer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;
import za.co.selvevo.connect.itt.voip.PhoneServiceTest;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private FNBApp app;
    private ShadowApplication host;
    /**
     * Written by recorder and read by the assertions; JUnit makes a new test instance per test
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            // Formats each event as "type value", e.g. "GSM.OUTGOING 0821234567", the exact
            // strings the tests look for with contains.
            events.add(event.getString("type") + " " + event.getString("value"));
        }
    };

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        // Granted up front, so any permission check the screens make finds both held; the
        // microphone test feeds permission results by hand instead.
        host.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        // Only CM_EVENT actions reach recorder, so requests and submits never appear in events.
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_EVENT));
    }

    /**
     * Pops the oldest service start the shadow recorded, or null when none is left; each call
     * consumes one, so assertions must read commands in the order the screen issued them.
     */
    private Intent nextServiceCommand() {
        Intent service = host.getNextStartedService();
        return service;
    }

    @Test
    public void callScreenDialsSendsDigitsShowsTheTimerAndHangsUp() {
        // The template names the number to dial and the account and server to log in with; these
        // attributes come back as extras of the first service intent.
        Template template = Template.fromXmlTag(ViewUtils.parseXml("<ui id='call' template='ui.templates.call.view'>"
                + "<callnumber number='0800123' display='Bank'/>"
                + "<calluser number='alice' password='secret' ip='127.0.0.1' port='4569'/></ui>"));
        // The template is handed over by the id the app cache returns, which the screen reads from
        // its "id" extra.
        Intent start = new Intent(app, TemplateCallViewActivity.class).putExtra("id", app.cache.putTemplateByTime(template));
        Activity screen = Robolectric.buildActivity(TemplateCallViewActivity.class, start).setup().get();

        // Building the screen alone starts the service: the first intent carries command 102 with
        // host, port, credentials and the dialled number from the template.
        Intent login = nextServiceCommand();
        assertEquals(102, login.getIntExtra("command", 0));
        assertEquals("127.0.0.1", login.getStringExtra("host"));
        assertEquals(4569, login.getIntExtra("port", 0));
        assertEquals("alice", login.getStringExtra("username"));
        assertEquals("secret", login.getStringExtra("password"));
        assertEquals("0800123", login.getStringExtra("msisdn"));
        TextView status = screen.findViewById(R.id.status);
        assertEquals("Calling...", status.getText().toString());

        TextView star = screen.findViewById(R.id.star);
        assertEquals("*", star.getText().toString());
        // A keypad tap goes to the service as its own intent, command 107, holding the digit.
        star.performClick();
        Intent digit = nextServiceCommand();
        assertEquals(107, digit.getIntExtra("command", 0));
        assertEquals("*", digit.getStringExtra("digit"));

        // PHONE_ANSWERED with a start of now switches the status from "Calling..." to an elapsed
        // timer; idling the main looper runs the posted update, and as no time has passed it reads
        // 0:00.
        EventBus.getInstance().post(new Event(EventType.PHONE_ANSWERED).withLong("start", System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:00", status.getText().toString());

        // Hanging up sends command 105 to the service and also finishes the screen.
        screen.findViewById(R.id.hangup).performClick();
        assertEquals(105, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallAnswersIntoTheCallScreenOrRejects() {
        // With a call screen built, PHONE_INCOMING is expected to start IncomingCall, carrying the
        // caller's number.
        Robolectric.buildActivity(TemplateCallViewActivity.class).setup();
        EventBus.getInstance().post(new Event(EventType.PHONE_INCOMING).withString("number", "0821234567"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = host.getNextStartedActivity();
        assertEquals(IncomingCall.class.getName(), ring.getComponent().getClassName());
        Activity incoming = Robolectric.buildActivity(IncomingCall.class, ring).setup().get();
        // Answering does not reach the service directly: it starts TemplateCallViewActivity with
        // an "answer" command extra and closes the ringing screen.
        incoming.findViewById(R.id.answer).performClick();
        Intent answer = host.getNextStartedActivity();
        assertEquals(TemplateCallViewActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("answer", answer.getStringExtra("command"));
        assertTrue(incoming.isFinishing());

        // The answer reaches the service, as command 104, only once that call screen has been
        // built.
        Activity answering = Robolectric.buildActivity(TemplateCallViewActivity.class, answer).setup().get();
        assertEquals(104, nextServiceCommand().getIntExtra("command", 0));
        answering.finish();

        // The same ring intent builds a fresh IncomingCall for the reject path, which sends
        // command 106 to the service itself and finishes.
        incoming = Robolectric.buildActivity(IncomingCall.class, ring).setup().get();
        incoming.findViewById(R.id.reject).performClick();
        assertEquals(106, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void microphonePromptGrantedOrCancelledLeavesTheCallRinging() {
        Intent ring = new Intent(app, IncomingCall.class).putExtra("number", "0821234567");
        IncomingCall incoming = Robolectric.buildActivity(IncomingCall.class, ring).setup().get();
        // A granted RECORD_AUDIO result (0 is PERMISSION_GRANTED) and then an empty, cancelled
        // result must both leave IncomingCall open and start nothing.
        incoming.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertEquals(null, host.getNextStartedActivity());
        assertFalse(incoming.isFinishing());
        incoming.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(null, host.getNextStartedActivity());
        assertFalse(incoming.isFinishing());
    }

    @Test
    public void gsmRoutePlacesAPhoneCallAndReportsIt() {
        // CallActivity with a number places a plain ACTION_CALL to tel:<number> and reports it as
        // a GSM.OUTGOING event, which recorder picks up.
        Robolectric.buildActivity(CallActivity.class, new Intent(app, CallActivity.class).putExtra("number", "0821234567")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0821234567", call.getDataString());
        assertTrue(events.contains("GSM.OUTGOING 0821234567"));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // GsmCallDialog is built on a bare Activity; tapping its gsm option stores 2 in result and
        // dismisses the dialog.
        GsmCallDialog dialog = new GsmCallDialog(screen);
        dialog.show();
        dialog.findViewById(R.id.gsm).performClick();
        assertEquals(2, dialog.result);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void telIntentGoesThroughTheDialerToTheApp() {
        // The dialer keeps only the digits: tel:082%20123 decodes to "082 123" and reaches
        // ZoneWelcomeActivity as parent "082123", with the outgoing-call type and the dialer uiid.
        Robolectric.buildActivity(DialerActivity.class, new Intent(Intent.ACTION_CALL, Uri.parse("tel:082%20123"))).setup();
        Intent next = host.getNextStartedActivity();
        assertEquals(ZoneWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("outgoing-call", next.getStringExtra("type"));
        assertEquals("ui.android.phone.dialer", next.getStringExtra("uiid"));
        assertEquals("082123", next.getStringExtra("parent"));
    }

    @Test
    public void pushCallLogsInThenAnswersIntoThePushCallScreenOrRejects() throws Exception {
        PhoneServiceTest.microphoneInRealTime();
        // Port 0 leaves the port choice to the peer; it is read back with port() for the push
        // extras, and alice is the account the service will register.
        IaxPeer peer = new IaxPeer(0);
        peer.addUser("alice", "secret");
        // Robolectric builds the service but never starts it: each service intent a screen starts
        // is passed to onStartCommand by hand, so every UI step below is followed by one such
        // call.
        PhoneService phone = Robolectric.buildService(PhoneService.class).create().get();
        Intent push = new Intent(app, IncomingPushCallActivity.class).putExtra("type", "incoming-call")
                .putExtra("number", "0119999").putExtra("username", "alice").putExtra("password", "secret")
                .putExtra("host", "127.0.0.1").putExtra("port", peer.port());
        // The push screen asks the service to log in and starts PushCall as the ringing screen.
        Robolectric.buildActivity(IncomingPushCallActivity.class, push).setup();
        phone.onStartCommand(nextServiceCommand(), 0, 1);
        // Registration happens on the network, not the main looper, so the test polls the peer's
        // log for up to 10 seconds and uses the log as the failure message.
        assertTrue(peer.log().toString(), waitFor(() -> peer.log().contains("REGISTER alice"), 10000));
        Intent ring = host.getNextStartedActivity();
        assertEquals(PushCall.class.getName(), ring.getComponent().getClassName());
        // Once alice is registered, the peer places the call to her, which should surface as a
        // VOIP.INCOMING event.
        assertTrue(peer.call("alice", "0119999"));
        assertTrue(events.toString(), waitFor(() -> events.contains("VOIP.INCOMING 0119999"), 10000));

        Activity call = Robolectric.buildActivity(PushCall.class, ring).setup().get();
        call.findViewById(R.id.answer).performClick();
        // Answering opens PushCallViewActivity; its service intent must again go through
        // onStartCommand before the answer reaches the peer.
        Activity screen = Robolectric.buildActivity(PushCallViewActivity.class, host.getNextStartedActivity()).setup().get();
        phone.onStartCommand(nextServiceCommand(), 0, 1);
        assertTrue(events.toString(), waitFor(() -> events.contains("VOIP.INCOMING.ANSWERED 0119999"), 10000));
        assertFalse(screen.isFinishing());
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.status)).getText().toString());
        screen.findViewById(R.id.star).performClick();
        phone.onStartCommand(nextServiceCommand(), 0, 1);
        assertTrue(peer.log().toString(), waitFor(() -> peer.log().contains("DTMF *"), 10000));
        screen.findViewById(R.id.hangup).performClick();
        phone.onStartCommand(nextServiceCommand(), 0, 1);
        // The peer's log line for the hangup, reason included, is matched word for word.
        assertTrue(peer.log().toString(), waitFor(() -> peer.log().contains("HANGUP by app 0119999 (User call hangup)"), 10000));
        // With the peer and service shut down, the reject path below is checked only as the intent
        // it starts.
        peer.close();
        phone.onDestroy();

        call = Robolectric.buildActivity(PushCall.class, ring).setup().get();
        call.findViewById(R.id.reject).performClick();
        assertEquals(106, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(call.isFinishing());
    }
}

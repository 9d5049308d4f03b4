package za.co.selvevo.connect.itt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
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
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private FNBApp app;
    private ShadowApplication host;
    private final List<String> events = new ArrayList<>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            events.add(event.getString("type") + " " + event.getString("value"));
        }
    };

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        host.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_EVENT));
    }

    private Intent nextServiceCommand() {
        Intent service = host.getNextStartedService();
        return service;
    }

    @Test
    public void callScreenDialsSendsDigitsShowsTheTimerAndHangsUp() {
        Template template = Template.fromXmlTag(ViewUtils.parseXml("<ui id='call' template='ui.templates.call.view'>"
                + "<callnumber number='0800123' display='Bank'/>"
                + "<calluser number='alice' password='secret' ip='127.0.0.1' port='4569'/></ui>"));
        Intent start = new Intent(app, TemplateCallViewActivity.class).putExtra("id", app.cache.putTemplateByTime(template));
        Activity screen = Robolectric.buildActivity(TemplateCallViewActivity.class, start).setup().get();

        Intent login = nextServiceCommand();
        assertEquals(102, login.getIntExtra("command", 0));
        assertEquals("127.0.0.1", login.getStringExtra("host"));
        assertEquals(4569, login.getIntExtra("port", 0));
        assertEquals("alice", login.getStringExtra("username"));
        assertEquals("secret", login.getStringExtra("password"));
        assertEquals("0800123", login.getStringExtra("msisdn"));
        TextView status = screen.findViewById(R.id.status);
        assertEquals("Calling...", status.getText().toString());

        screen.findViewById(R.id.D5).performClick();
        Intent digit = nextServiceCommand();
        assertEquals(107, digit.getIntExtra("command", 0));
        assertEquals("5", digit.getStringExtra("digit"));

        EventBus.getInstance().post(new Event(EventType.PHONE_ANSWERED).withLong("start", System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:00", status.getText().toString());

        screen.findViewById(R.id.hangup).performClick();
        assertEquals(105, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallAnswersIntoTheCallScreenOrRejects() {
        Robolectric.buildActivity(TemplateCallViewActivity.class).setup();
        EventBus.getInstance().post(new Event(EventType.PHONE_INCOMING).withString("number", "0821234567"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = host.getNextStartedActivity();
        assertEquals(IncomingCall.class.getName(), ring.getComponent().getClassName());
        Activity incoming = Robolectric.buildActivity(IncomingCall.class, ring).setup().get();
        incoming.findViewById(R.id.answer).performClick();
        Intent answer = host.getNextStartedActivity();
        assertEquals(TemplateCallViewActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("answer", answer.getStringExtra("command"));
        assertTrue(incoming.isFinishing());

        Activity answering = Robolectric.buildActivity(TemplateCallViewActivity.class, answer).setup().get();
        assertEquals(104, nextServiceCommand().getIntExtra("command", 0));
        answering.finish();

        incoming = Robolectric.buildActivity(IncomingCall.class, ring).setup().get();
        incoming.findViewById(R.id.reject).performClick();
        assertEquals(106, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void gsmRoutePlacesAPhoneCallAndReportsIt() {
        Robolectric.buildActivity(CallActivity.class, new Intent(app, CallActivity.class).putExtra("number", "0821234567")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0821234567", call.getDataString());
        assertTrue(events.contains("GSM.OUTGOING 0821234567"));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GsmCallDialog dialog = new GsmCallDialog(screen);
        dialog.show();
        dialog.findViewById(R.id.gsm).performClick();
        assertEquals(2, dialog.result);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void telIntentGoesThroughTheDialerToTheApp() {
        Robolectric.buildActivity(DialerActivity.class, new Intent(Intent.ACTION_CALL, Uri.parse("tel:082%20123"))).setup();
        Intent next = host.getNextStartedActivity();
        assertEquals(ZoneWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("outgoing-call", next.getStringExtra("type"));
        assertEquals("ui.android.phone.dialer", next.getStringExtra("uiid"));
        assertEquals("082123", next.getStringExtra("parent"));
    }

    @Test
    public void pushCallLogsInThenAnswersIntoThePushCallScreenOrRejects() {
        Intent push = new Intent(app, IncomingPushCallActivity.class).putExtra("type", "incoming-call")
                .putExtra("number", "0119999").putExtra("username", "alice").putExtra("password", "secret")
                .putExtra("host", "127.0.0.1").putExtra("port", 4569);
        Robolectric.buildActivity(IncomingPushCallActivity.class, push).setup();
        Intent login = nextServiceCommand();
        assertEquals(100, login.getIntExtra("command", 0));
        assertEquals("alice", login.getStringExtra("username"));
        assertEquals(4569, login.getIntExtra("port", 0));
        Intent ring = host.getNextStartedActivity();
        assertEquals(PushCall.class.getName(), ring.getComponent().getClassName());

        Activity call = Robolectric.buildActivity(PushCall.class, ring).setup().get();
        call.findViewById(R.id.answer).performClick();
        Intent answer = host.getNextStartedActivity();
        assertEquals(PushCallViewActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(PushCallViewActivity.class, answer).setup();
        assertEquals(104, nextServiceCommand().getIntExtra("command", 0));

        call = Robolectric.buildActivity(PushCall.class, ring).setup().get();
        call.findViewById(R.id.reject).performClick();
        assertEquals(106, nextServiceCommand().getIntExtra("command", 0));
        assertTrue(call.isFinishing());
    }
}

/*
 * Tests the launcher against the CM service and the EventBus. The welcome screen starts CM; the
 * test then fills the template cache and posts UIM_UPDATED as the server's answer and checks which
 * screen is started. Because the work runs off the test thread and through posted tasks, every
 * check goes through waitFor, which polls a condition while idling the main looper. startedCm
 * drains the started services to pick out the CM intent among any others.
 */
package za.co.selvevo.connect.itt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.itt.gui.templates.TemplateNFCEnabledActivity;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;

/** The launcher asks CM for the start screen (command 1550) and opens it when it arrives. */
@RunWith(RobolectricTestRunner.class)
public class ZoneWelcomeActivityTest {

    /**
     * Polls up to 100 times with 50 ms pauses, about 5 seconds, idling the main looper each time;
     * on timeout it returns quietly and leaves the verdict to the assertions that follow.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The CM start the welcome task sends (after it registered its listeners). */
    private static Intent startedCm(FNBApp app) throws Exception {
        // A one-slot array so the lambda can hand the intent out.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Every poll consumes all queued service starts; if CM is started more than once, the
            // last one seen is kept.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (CM.class.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void startsCmAndOpensTheFirstScreenWhenItArrives() throws Exception {
        final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        final ZoneWelcomeActivity welcome = Robolectric.buildActivity(ZoneWelcomeActivity.class).setup().get();

        Intent service = startedCm(app);
        assertNotNull(service);
        assertEquals(1550, service.getIntExtra("command", 0));
        assertEquals("ui.start", service.getStringExtra("uiid"));

        app.cache.templateCache.get().put("ui.start",
                Template.fromXmlTag(ViewUtils.parseXml("<ui id='ui.start' template='ui.templates.list.view'/>")));
        EventBus.getInstance().post(new Event(EventType.UIM_UPDATED).withString("uiid", "ui.start"));
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first started activity the poll finds.
        waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);

        assertEquals(TemplateListViewActivity.class.getName(), started[0].getComponent().getClassName());
        // The started screen's id extra must lead to the ui.start template placed in the cache.
        assertEquals("ui.start", app.cache.templatesByTime.get(started[0].getLongExtra("id", 0)).id);
    }

    @Test
    public void notificationTapOpensItsNoneScreenWhileAnotherScreenIsOpen() throws Exception {
        final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();
        app.cache.templatesByTime.put(42L, Template.fromXmlTag(ViewUtils.parseXml("<ui id='s' template='ui.templates.nfc.enabled.view'/>")));
        // Another screen is open first, so the notification is handled while a screen already
        // exists.
        Robolectric.buildActivity(TemplateNFCEnabledActivity.class, new Intent(app, TemplateNFCEnabledActivity.class).putExtra("id", 42L)).setup();
        // A notification start carries type, uiid and an empty parent; the CM start asks for that
        // uiid.
        final ZoneWelcomeActivity welcome = Robolectric.buildActivity(ZoneWelcomeActivity.class, new Intent(app, ZoneWelcomeActivity.class)
                .putExtra("type", "notification").putExtra("uiid", "ui.note").putExtra("parent", "")).setup().get();
        assertEquals("ui.note", startedCm(app).getStringExtra("uiid"));

        app.cache.templateCache.get().put("ui.note",
                Template.fromXmlTag(ViewUtils.parseXml("<ui id='ui.note' persistance='NONE' template='ui.templates.list.view'/>")));
        // A template with NONE persistence still opens from the update, although another screen is
        // showing.
        EventBus.getInstance().post(new Event(EventType.UIM_UPDATED).withString("uiid", "ui.note"));
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(TemplateListViewActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void unavailableSystemShowsItsDialog() throws Exception {
        Robolectric.buildActivity(ZoneWelcomeActivity.class).setup();
        assertNotNull(startedCm((FNBApp) RuntimeEnvironment.getApplication()));
        // CM_UNAVAILABLE is posted again on every poll, so the check does not depend on when the
        // welcome screen starts listening.
        waitFor(() -> {
            EventBus.getInstance().post(new Event(EventType.CM_UNAVAILABLE));
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            return shown != null && "System Unavailable".equals(String.valueOf(shadowOf(shown).getTitle()));
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("System Unavailable", shadowOf(dialog).getTitle().toString());
    }
}

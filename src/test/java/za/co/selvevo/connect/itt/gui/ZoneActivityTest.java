/*
 * Opens a ZoneActivity through TemplateNFCEnabledActivity and checks how it answers templates,
 * buttons, drawer taps and UIM_UPDATED events. open parks a template under id 42 in
 * app.cache.templatesByTime and builds the Activity with that id, and a launched screen is checked
 * the same way, by reading its intent's id back from the cache. Started activities are read from
 * the screen's shadow and dialogs from ShadowDialog. Request, submit and update events travel
 * through the EventBus singleton and listeners registered with ViewUtils.
 */
package za.co.selvevo.connect.itt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.templates.TemplateNFCEnabledActivity;
import za.co.selvevo.connect.itt.gui.templates.TemplatePopupDialog;
import za.co.selvevo.connect.itt.gui.templates.TemplateSettingsViewActivity;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/** The screen frame: a template opens the Activity its type names, popups show as dialogs, buttons navigate. */
@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    private FNBApp app;

    /**
     * Parses an inline <ui> string into a Template, so each test states its screen as markup.
     */
    static Template ui(String xml) {
        return Template.fromXmlTag(ViewUtils.parseXml(xml));
    }

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
    }

    private ZoneActivity open(Template template) {
        // Every call overwrites key 42, so a second open replaces the template the first screen
        // was built from.
        app.cache.templatesByTime.put(42L, template);
        Intent intent = new Intent(app, TemplateNFCEnabledActivity.class).putExtra("id", 42L);
        return Robolectric.buildActivity(TemplateNFCEnabledActivity.class, intent).setup().get();
    }

    @Test
    public void templateOpensTheActivityItsTypeNames() {
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'><title text='Start'/></ui>"));
        assertEquals("Start", ((TextView) screen.toolbar.findViewById(R.id.title)).getText().toString());
        // By default the root accepts touches while obscured; tapjacking='false' turns touch
        // filtering on.
        assertFalse(screen.findViewById(R.id.rootParent).getFilterTouchesWhenObscured());
        ZoneActivity guarded = open(ui("<ui id='g' tapjacking='false' template='ui.templates.nfc.enabled.view'/>"));
        assertTrue(guarded.findViewById(R.id.rootParent).getFilterTouchesWhenObscured());

        Template next = ui("<ui id='n' template='ui.templates.settings.view'/>");
        // With these arguments the launch also finishes the current screen, as the last assertion
        // checks.
        screen.launchTemplate(next, false, true);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemplateSettingsViewActivity.class.getName(), started.getComponent().getClassName());
        // assertSame: the new screen's id extra must lead to the very Template object passed in,
        // not a copy.
        assertSame(next, app.cache.templatesByTime.get(started.getLongExtra("id", 0)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownTypeOpensNothing() {
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'/>"));
        // A template type with no matching Activity starts nothing and leaves the current screen
        // open.
        screen.launchTemplate(ui("<ui id='x' template='ui.templates.nosuch.view'/>"), false, true);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void popupShowsAsDialogAndItsOptionRequestsTheTemplate() {
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'/>"));
        // A popup type is not started as an Activity: it shows as a TemplatePopupDialog over the
        // current screen, which stays open.
        screen.launchTemplate(ui("<ui id='p' template='ui.templates.popup.view'><content text='Hi'/>"
                + "<formcontrol label='Pay' type='OPTION' uiid='ui.pay' parent='p1'/></ui>"), false, true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TemplatePopupDialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        final List<EventBase> requests = new ArrayList<EventBase>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(android.content.Context context, EventBase event) {
                requests.add(event);
            }
        };
        // Registered after the popup shows, so only requests from the option tap are counted.
        ViewUtils.registerEventListener(app, listener, new Action.Filter(ActionType.CM_REQUEST));
        // Each option is a row in options_holder; the first row's button carries the formcontrol's
        // label.
        Button option = (Button) ((LinearLayout) dialog.findViewById(R.id.options_holder)).getChildAt(0).findViewById(R.id.button);
        assertEquals("Pay", option.getText().toString());
        option.performClick();
        ViewUtils.unregisterEventListener(listener);

        assertFalse(dialog.isShowing());
        // Exactly one request follows the tap, and it is a fester.ui.get request, while the dialog
        // closes.
        assertEquals(1, requests.size());
        assertEquals("fester.ui.get", requests.get(0).getString("request"));
    }

    @Test
    public void serverUpdateOpensOnlyTemplatesMarkedShowView() {
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'/>"));
        app.cache.templateCache.get().put("ui.quiet", ui("<ui id='ui.quiet' template='ui.templates.settings.view'/>"));
        app.cache.templateCache.get().put("ui.shown", ui("<ui id='ui.shown' showview='true' template='ui.templates.settings.view'/>"));

        // Both templates are cached, but UIM_UPDATED opens one only when it carries
        // showview='true'; ui.quiet starts nothing.
        EventBus.getInstance().post(new Event(EventType.UIM_UPDATED).withString("uiid", "ui.quiet"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        EventBus.getInstance().post(new Event(EventType.UIM_UPDATED).withString("uiid", "ui.shown"));
        assertEquals(TemplateSettingsViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowInTheDrawerAndATabOpensItsScreen() {
        java.util.Map<String, String> tab = new java.util.HashMap<String, String>();
        tab.put("id", "t1");
        tab.put("name", "Accounts");
        tab.put("uiid", "ui.acc");
        tab.put("parent", "p");
        // Tabs come from the cache's elements as generic "tab" entries; the tab's uiid names a
        // cached template, so a tap can open it at once.
        app.cache.elements.add(new za.co.selvevo.connect.itt.cache.elements.GenericElement("tab", tab));
        app.cache.templateCache.get().put("ui.acc", ui("<ui id='ui.acc' template='ui.templates.settings.view'/>"));
        // tabson='true' makes the screen fill its left drawer with the cached tabs.
        ZoneActivity screen = open(ui("<ui id='s' tabson='true' template='ui.templates.nfc.enabled.view'/>"));

        android.widget.ListView drawer = (android.widget.ListView) screen.findViewById(R.id.left_drawer);
        assertEquals(1, drawer.getAdapter().getCount());
        // The row is taken from the adapter, since no layout pass has placed rows in the ListView,
        // and then clicked at position 0.
        android.view.View row = drawer.getAdapter().getView(0, null, drawer);
        drawer.performItemClick(row, 0, 0);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemplateSettingsViewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void uncachedScreenIsRequestedAndOpenedWhenItArrives() throws Exception {
        // ui.b is not in the template cache, so the right button's tap has to submit a request for
        // it.
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'>"
                + "<rightbutton type='NAVIGATE' text='Next' uiid='ui.b' parent='p'/></ui>"));
        final List<EventBase> requests = new ArrayList<EventBase>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(android.content.Context context, EventBase event) {
                requests.add(event);
            }
        };
        ViewUtils.registerEventListener(app, listener, new Action.Filter(ActionType.CM_SUBMIT));
        screen.findViewById(R.id.taskbar_right).performClick();
        // The submit arrives asynchronously, so the loop sleeps 20 ms and drains the main looper
        // up to 100 times, about 2 seconds, until a request is seen.
        for (int i = 0; i < 100 && requests.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        ViewUtils.unregisterEventListener(listener);
        // The submit's "key" parcelable names the screen being asked for.
        assertEquals("ui.b", String.valueOf(requests.get(0).getParcelable("key")));

        // A NONE screen without showview: the screen's own listener reads it, the waiting load opens it.
        app.cache.templateCache.get().put("ui.b", ui("<ui id='ui.b' persistance='NONE' template='ui.templates.settings.view'/>"));
        EventBus.getInstance().post(new Event(EventType.UIM_UPDATED).withString("uiid", "ui.b"));
        Intent started = null;
        // Same bounded polling: the pending load opens ui.b once the update has been handled on
        // the main looper.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(TemplateSettingsViewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void navigatingToACachedPopupKeepsTheScreensOwnTitle() {
        // The starting screen is titled Start and its right button points at a popup that has a
        // title of its own.
        app.cache.templatesByTime.put(42L, ui("<ui id='s' template='ui.templates.nfc.enabled.view'><title text='Start'/>"
                + "<rightbutton type='NAVIGATE' text='Tip' uiid='ui.p' parent='b'/></ui>"));
        org.robolectric.android.controller.ActivityController<TemplateNFCEnabledActivity> controller = Robolectric.buildActivity(
                TemplateNFCEnabledActivity.class, new Intent(app, TemplateNFCEnabledActivity.class).putExtra("id", 42L)).setup();
        app.cache.templateCache.get().put("ui.p", ui("<ui id='ui.p' template='ui.templates.popup.view'><title text='Tip'/></ui>"));

        // The popup is cached before the tap, so it opens at once as a dialog rather than being
        // requested.
        controller.get().findViewById(R.id.taskbar_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TemplatePopupDialog);
        // After a pause and resume the toolbar must still show the screen's own title, not the
        // popup's.
        controller.pause().resume();
        assertEquals("Start", ((TextView) controller.get().toolbar.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void buttonWithUiidNavigates() {
        ZoneActivity screen = open(ui("<ui id='s' template='ui.templates.nfc.enabled.view'>"
                + "<leftbutton type='NAVIGATE' text='Back' uiid='ui.a' parent='b'/></ui>"));
        app.cache.templateCache.get().put("ui.a", ui("<ui id='ui.a' template='ui.templates.settings.view'/>"));

        // The left button takes its label from the leftbutton element; tapping it opens the cached
        // ui.a screen.
        Button left = (Button) screen.findViewById(R.id.taskbar_left);
        assertEquals("Back", left.getText().toString());
        left.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TemplateSettingsViewActivity.class.getName(), started.getComponent().getClassName());
    }
}

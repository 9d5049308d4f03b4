/*
 * Robolectric tests for the SMS compose, contacts keypad and SMS conversation screens, built over
 * a fixed set of device contacts. setUp installs those contacts and grants READ_CONTACTS, makes
 * PhoneService unbindable, and records every CM_SUBMIT event on the bus. Each test caches a
 * template under key 42, opens the screen and drives it by clicks. It waits up to ten seconds for
 * asynchronous loading or submits with BankServerRun.waitFor. Where loading starts lazily, the
 * polled condition re-runs the filter or onDataReady on each pass.
 */
package za.co.selvevo.connect.itt.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.view.ViewGroup;
import android.app.Dialog;
import android.net.Uri;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.net.BankServerRun;
import za.co.selvevo.connect.itt.net.packets.RequestManager;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.PhoneService;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/** SMS and contacts screens over the device's contacts, and what they send to the server. */
@RunWith(RobolectricTestRunner.class)
public class TemplateSmsTest {

    private FNBApp app;
    private final List<EventBase> submits = new ArrayList<EventBase>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            // The bus filter already limits events to CM_SUBMIT, so every event is kept, unlike
            // the type-sorting recorder in the screens test.
            submits.add(event);
        }
    };

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        // Installed before any screen opens. The tests expect two contacts, one of them Anna Smith
        // with number 0825550002.
        DeviceContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // no phone service: the contacts screen has no SIP line
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PhoneService.class));
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_SUBMIT));
    }

    @After
    public void tearDown() {
        ViewUtils.unregisterEventListener(recorder);
    }

    private <T extends ZoneActivity> T open(Class<T> screen, String xml) {
        // Same key-42 scheme as the screens test; each call replaces the cached template.
        app.cache.templatesByTime.put(42L, Template.fromXmlTag(ViewUtils.parseXml(xml)));
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", 42L)).setup().get();
    }

    private EventBase lastSubmit() {
        // Fails with a clear assertion when nothing arrives within ten seconds, rather than with
        // an index error on an empty list.
        assertTrue(BankServerRun.waitFor(() -> !submits.isEmpty(), 10000));
        return submits.get(submits.size() - 1);
    }

    @Test
    public void composeSendsToTemplateAndPickedRecipients() {
        TemplateSMSComposeActivity compose = open(TemplateSMSComposeActivity.class,
                "<ui id='ui.sms' template='ui.templates.sms.compose.view'><sendaction uiid='sms.send'/>"
                + "<mediaaction uiid=''/><message text=''/><recipientlist><recipient id='nr.0845550001' display='Bob'/></recipientlist>"
                + "<data type='contact' lookupkey='contacts' parent='me'/><focus control='CONTACTS'/></ui>");
        AutoCompleteTextView to = (AutoCompleteTextView) compose.findViewById(R.id.sms_contact_add);
        ListAdapter suggestions = to.getAdapter();
        // the first filter pass starts reading the device's contacts; a later one lists them
        assertTrue(BankServerRun.waitFor(() -> {
            ((SmsContactAdapter) suggestions).getFilter().filter("ann");
            // Exactly one suggestion for "ann" means the filter ran over the loaded contacts and
            // matched Anna Smith only.
            return suggestions.getCount() == 1;
        }, 10000));
        to.setText("ann");
        // The add button turns the typed text into a recipient; "ann" resolves to Anna Smith and
        // her number.
        compose.findViewById(R.id.add).performClick();
        ((EditText) compose.findViewById(R.id.editText1)).setText("hi there");
        // Send is enabled once there are recipients and message text.
        assertTrue(compose.findViewById(R.id.send).isEnabled());
        compose.findViewById(R.id.send).performClick();

        EventBase sent = lastSubmit();
        assertEquals("sms.send", String.valueOf(sent.getParcelable("key")));
        // Template recipients come first, with the "nr." prefix dropped from the id and the
        // display name as value. The picked contact follows, then the message, whose space is sent
        // as "+".
        assertEquals("[key:0845550001 value:Bob, key:0825550002 value:Anna Smith, key:message value:hi+there]", Arrays.toString(sent.getParcelableArray("form")));
    }

    /** The keypad's digits find a contact by T9 (2662 = Anna); tapping her starts a GSM call when no SIP line is up. */
    @Test
    public void contactsT9FindsAndCallsAContact() {
        // Granted so the GSM call can start the dialer intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TemplateContactsViewActivity contacts = open(TemplateContactsViewActivity.class,
                "<ui id='ui.contacts' template='ui.templates.contacts.view'><callaction uiid='ui.call'/>"
                + "<rowmodelmap type='FOUR_ICON' lefttop='name' leftbottom='number'/>"
                + "<data type='contact' lookupkey='contacts' parent='me'/></ui>");
        ListView list = (ListView) contacts.findViewById(R.id.list);
        assertTrue(BankServerRun.waitFor(() -> {
            contacts.onDataReady();
            // Two rows means both device contacts are listed before the keypad filters them.
            return list.getAdapter().getCount() == 2;
        }, 10000));
        // Each key appends its digit in click order, so this sequence types 2662.
        for (int key : new int[] {R.id.D2, R.id.D6, R.id.D6, R.id.D2}) {
            contacts.findViewById(key).performClick();
        }
        assertEquals("2662", ((TextView) contacts.findViewById(R.id.contact_search)).getText().toString());
        assertTrue(BankServerRun.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.topleft)).getText().toString().contains("Anna"));
        // PhoneService cannot be bound, so there is no SIP line and the tap shows the GSM
        // confirmation dialog.
        contacts.onClick(row);

        Dialog gsm = ShadowDialog.getLatestDialog();
        gsm.findViewById(R.id.button_continue).performClick();
        // Idling runs the work the continue button posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0825550002"), call.getData());
    }

    /** A number no contact has offers Save to Contacts, which asks for the template's save screen with the number. */
    @Test
    public void contactsSavesAnUnknownNumber() {
        TemplateContactsViewActivity contacts = open(TemplateContactsViewActivity.class,
                "<ui id='ui.contacts' template='ui.templates.contacts.view'><savecontactaction uiid='ui.save' parent='p'/>"
                + "<rowmodelmap type='FOUR_ICON' lefttop='name' leftbottom='number'/>"
                + "<data type='contact' lookupkey='contacts' parent='me'/></ui>");
        // 999 matches no contact, so the Save to Contacts button appears once the search finishes.
        for (int key : new int[] {R.id.D9, R.id.D9, R.id.D9}) {
            contacts.findViewById(key).performClick();
        }
        assertTrue(BankServerRun.waitFor(() -> contacts.saveButton.getVisibility() == android.view.View.VISIBLE, 10000));
        contacts.saveButton.performClick();
        EventBase save = lastSubmit();
        assertEquals("ui.save", String.valueOf(save.getParcelable("key")));
        // The typed digits are sent as the parent of the save submit.
        assertEquals("999", String.valueOf(save.getParcelable("parent")));
    }

    /** A chat lists the messages of its data reply as bubbles (a media one with its buttons), counts the characters typed and sends the new message to the chat. */
    @Test
    public void conversationShowsMessagesAndSendsOne() throws Exception {
        // Feeding a data reply straight to RequestManager stores three messages under parent chat1
        // before the screen opens. The third message's text names an image and carries two
        // buttons.
        new RequestManager(app).handleResponse("<response id='1' type='message' code='0' message=''>"
                + "<message id='m1' parent='chat1' direction='left' text='Hello'/><message id='m2' parent='chat1' direction='right' text='Hi Bob'/>"
                + "<message id='m3' parent='chat1' text='image://a.png,3,k3.png'><button type='DOWNLOAD' text='Get'/>"
                + "<button type='SUBMIT' uiid='ui.fwd' text='Forward'/></message></response>");
        TemplateSMSConversationViewActivity conversation = open(TemplateSMSConversationViewActivity.class,
                "<ui id='ui.chat' template='ui.templates.sms.conversation.view'><sendaction requesttype='sms.send'/>"
                + "<rowmodelmap type='MESSAGE_BUBBLE' direction='direction' leftbottom='text' righttop='id'/>"
                + "<data key='message' parent='chat1'/></ui>");
        ListView list = (ListView) conversation.findViewById(R.id.list);
        ListAdapter bubbles = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(BankServerRun.waitFor(() -> bubbles.getCount() == 3, 10000));
        // With messages present the switcher stays on its first child.
        assertEquals(0, ((ViewAnimator) conversation.findViewById(R.id.switcher)).getDisplayedChild());
        assertEquals("Hello", ((TextView) bubbles.getView(0, null, list).findViewById(R.id.incoming_message)).getText().toString());
        // direction 'left' fills the incoming view and 'right' the outgoing one.
        assertEquals("Hi Bob", ((TextView) bubbles.getView(1, null, list).findViewById(R.id.outgoing_message)).getText().toString());
        android.view.View bubble = bubbles.getView(2, null, list);
        ViewGroup buttons = (ViewGroup) bubble.findViewById(R.id.incoming_media_buttons_holder);
        // One child per message button; the second is the SUBMIT button, which sends ui.fwd with
        // the message id m3 as parent.
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(1).findViewById(R.id.message_button).performClick();
        EventBase forward = lastSubmit();
        assertEquals("ui.fwd", String.valueOf(forward.getParcelable("key")));
        assertEquals("m3", String.valueOf(forward.getParcelable("parent")));
        submits.clear();
        // Three bytes go to the cache file k3.png, matching the 3 and the name in the message
        // text. With the file present, tapping the thumbnail opens a viewer through ACTION_VIEW.
        java.nio.file.Files.write(app.mediaUploader.getCache(app).getCacheFile("k3.png").toPath(), new byte[3]);
        bubble.findViewById(R.id.incoming_thumbnail).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(conversation).getNextStartedActivity().getAction());

        ((EditText) conversation.findViewById(R.id.editText1)).setText("see you");
        // "see you" has 7 characters, shown against a limit of 160.
        assertEquals("7/160", ((TextView) conversation.findViewById(R.id.sms_count)).getText().toString());
        conversation.findViewById(R.id.send).performClick();
        EventBase sent = lastSubmit();
        assertEquals("sms.send", sent.getString("type"));
        assertEquals("chat1", String.valueOf(sent.getParcelable("parent")));
        // The submit type is the sendaction requesttype and the parent is the data parent chat1;
        // the form holds only the message, with its space sent as "+".
        assertEquals("[key:message value:see+you]", Arrays.toString(sent.getParcelableArray("form")));
    }
}

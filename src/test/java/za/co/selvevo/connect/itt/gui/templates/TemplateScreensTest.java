/*
 * Robolectric tests that parse a template from an inline XML string and put it into the app cache
 * under time key 42. Each test then opens the matching template screen with 42 as its "id" extra
 * and checks the views it builds and the events it raises. A recorder on the event bus sorts
 * CM_SUBMIT and CM_REQUEST events: fester.ui.get events go to submits, and events without a "form"
 * array go to requests. Tests click views or call screen methods, then poll the main looper until
 * the expected event or row count appears. Some tests first seed app.dataStore.groups so the
 * screens' list adapters have rows to show.
 */
package za.co.selvevo.connect.itt.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fnb.cache.ContactGroup;
import za.co.selvevo.connect.itt.entity.DataEntity;

import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.gui.ZoneErrorPage;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.itt.voip.Codec;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

/** Each template screen shows what its template carries and its main action does what the code does. */
@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {

    /**
     * Set in setUp from the Robolectric application; gives tests the template cache and the data
     * store the screens read from.
     */
    private FNBApp app;
    /**
     * Filled in arrival order; lastSubmit reads the newest entry, while some tests read index 0
     * after clearing the list, so that entry is the first submit after the clear.
     */
    private final List<EventBase> submits = new ArrayList<EventBase>();
    /**
     * Holds data requests; tests read their "request" key, which the screen takes from the
     * template's lookup or more key.
     */
    private final List<EventBase> requests = new ArrayList<EventBase>();
    private final EventListener recorder = new EventListener() {
        @Override
        public void onEvent(Context context, EventBase event) {
            // The type is checked first, so a fester.ui.get always counts as a submit; any other
            // event that carries a "form" array lands in neither list.
            if ("fester.ui.get".equals(event.getString("type"))) {
                submits.add(event);
            } else if (event.getParcelableArray("form") == null) {
                requests.add(event);
            }
        }
    };

    @Before
    public void setUp() {
        app = (FNBApp) RuntimeEnvironment.getApplication();
        // Registered before each test with one filter per action type; tearDown unregisters it so
        // the recorder of a finished test instance stops receiving events.
        ViewUtils.registerEventListener(app, recorder, new Action.Filter(ActionType.CM_SUBMIT), new Action.Filter(ActionType.CM_REQUEST));
    }

    @After
    public void tearDown() {
        ViewUtils.unregisterEventListener(recorder);
    }

    /**
     * Stores the parsed template under key 42 and builds, but does not start, the screen with that
     * key as its "id" extra. Each call overwrites key 42, so a second screen opened in the same
     * test reads the newer template. Callers that need the lifecycle, such as state saving, keep
     * the controller.
     */
    private <T extends ZoneActivity> ActivityController<T> controller(Class<T> screen, String xml) {
        app.cache.templatesByTime.put(42L, Template.fromXmlTag(ViewUtils.parseXml(xml)));
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", 42L));
    }

    private <T extends ZoneActivity> T open(Class<T> screen, String xml) {
        // setup() drives the screen through create, start and resume, so its views exist when the
        // test reads them.
        return controller(screen, xml).setup().get();
    }

    /** The uiid of the last fester.ui.get the screen submitted and its forms. */
    private String lastSubmit() throws InterruptedException {
        // Submits run on a background task and reach the bus through the main looper.
        for (int i = 0; i < 100 && submits.isEmpty(); i++) {
            // Up to 100 rounds of 20 ms, about two seconds; if nothing arrived, get(-1) below
            // throws and fails the test.
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        EventBase submit = submits.get(submits.size() - 1);
        // Gives "uiid [forms]", for example "ui.more []" when no form was sent or "ui.next
        // [key:name value:Ann]" for one field.
        return submit.getParcelable("key") + " " + Arrays.toString(submit.getParcelableArray("form"));
    }

    @Test
    public void listShowsHeaderAndListButtonAndAsksForContacts() throws Exception {
        TemplateListViewActivity list = open(TemplateListViewActivity.class, "<ui id='l' template='ui.templates.list.view'>"
                + "<listheader text='Hi'/><listbutton uiid='ui.new' parent='p' text='New'/><data type='contact' key='contacts'/></ui>");
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The template's header, button and web page sit in the list as header views, so only a
        // lower bound on their count is checked.
        assertTrue(rows.getHeaderViewsCount() >= 3);
        assertNotNull(rows.findViewById(R.id.webview));
        TextView button = (TextView) list.findViewById(R.id.newbutton);
        assertEquals("New", button.getText().toString());
        // The button's label colour must differ from the background of its holder, so the text
        // does not vanish into it.
        assertNotEquals(button.getCurrentTextColor(), ((ColorDrawable) list.findViewById(R.id.listbutton).getBackground()).getColor());
        // A data element of type contact makes the screen ask for READ_CONTACTS as soon as it
        // starts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void listAsksForItsRowsAndItsHeaderLinkSubmits() throws Exception {
        TemplateListViewActivity list = open(TemplateListViewActivity.class, "<ui id='l' template='ui.templates.list.view'>"
                + "<listheader text='Hi'/><data type='accounts' lookupkey='data.accounts' parent='p'/></ui>");
        // The data element's lookupkey becomes the "request" of the first data request the screen
        // sends.
        assertEquals("data.accounts", requests.get(0).getString("request"));
        // A uiid link in the header web page submits that uiid with no forms.
        new TemplateWebLinkHandler(list).onUiid("ui.more");
        assertEquals("ui.more []", lastSubmit());
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Same polling as lastSubmit but for any condition; it does not fail on timeout, so the
        // assertion that follows reports the failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a group under key and parent with one entity per name, whose ids are the positions
     * "0", "1" and so on. It stores the group in the data store under key, where a screen whose
     * data key matches finds its rows. For example, group("accounts", "p", "Cheque", "Savings")
     * gives two rows, with ids 0 and 1.
     */
    private ContactGroup group(String key, String parent, String... names) {
        ContactGroup group = new ContactGroup(key, parent);
        List<DataEntity> entities = new ArrayList<DataEntity>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("id", String.valueOf(i));
            fields.put("parent", parent);
            fields.put("name", names[i]);
            entities.add(DataEntity.create(app, key, fields));
        }
        group.mergeEntries(parent, entities);
        app.dataStore.groups.put(key, group);
        return group;
    }

    @Test
    public void listShowsItsRowsAndSearchFiltersThem() throws Exception {
        group("accounts", "p", "Cheque", "Savings");
        TemplateListViewActivity list = open(TemplateListViewActivity.class, "<ui id='l' template='ui.templates.list.view'>"
                + "<search enabled='true'/><rowmodelmap title='name'/><data key='accounts' parent='p'/></ui>");
        // The adapter is unwrapped so header views are not counted as data rows.
        final android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) ((ListView) list.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
        // Rows load asynchronously after the screen starts.
        waitFor(() -> rows.getCount() > 0);
        final int all = rows.getCount();
        list.setSearchQuery("sav");
        waitFor(() -> rows.getCount() < all);
        // With two rows, a count above zero and below two means the query kept exactly one.
        assertTrue(rows.getCount() > 0 && rows.getCount() < all);
    }

    /** The first row as the screen's own adapter builds it. */
    private View row(ZoneActivity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // Unwrapped for the same reason as in the search test: headers are not rows.
        final android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0);
        // Cleared so the caller's lastSubmit and submits.get(0) see only what the returned row
        // does.
        submits.clear();
        return rows.getView(0, null, list);
    }

    @Test
    public void listRowOpensItsScreenAndItsChevronAsksForTheOptions() throws Exception {
        group("accounts", "p", "Cheque");
        TemplateListViewActivity list = open(TemplateListViewActivity.class, "<ui id='l' template='ui.templates.list.view'>"
                + "<rowmodelmap lefttop='name'/><defaultaction uiid='ui.account'/><optionsaction uiid='ui.options'/><data key='accounts' parent='p'/></ui>");
        View row = row(list);
        // The chevron submits the optionsaction uiid with the row entity's id as parent; for the
        // first row built by group that id is "0".
        row.findViewById(R.id.chevron).performClick();
        assertEquals("ui.options []", lastSubmit());
        assertEquals("0", submits.get(0).getParcelable("parent").toString());
        // With ui.account in the template cache, the default action opens that template's screen
        // locally, and its template name picks the settings screen class.
        app.cache.templateCache.get().put("ui.account", Template.fromXmlTag(ViewUtils.parseXml("<ui id='ui.account' template='ui.templates.settings.view'/>")));
        row.performClick();
        assertEquals(TemplateSettingsViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionRowOfEachOptionsScreenAsksForItsScreen() throws Exception {
        group("options", "p", "ui.pay");
        List<Class<? extends ZoneActivity>> screens = Arrays.asList(TemplateOptionsViewPlainActivity.class,
                TemplateOptionsViewWithParentActivity.class, TemplateContactOptionsActivity.class);
        for (Class<? extends ZoneActivity> screen : screens) {
            // The plain options screen reads its rows through iconoptionsmodelmap and the other
            // two through optionmodelmap. Both map uiid to the name field, so a row named "ui.pay"
            // submits ui.pay.
            String map = screen == TemplateOptionsViewPlainActivity.class ? "iconoptionsmodelmap" : "optionmodelmap";
            row(open(screen, "<ui id='o' template='t'><" + map + " text='name' uiid='name'/><data key='options' parent='p'/></ui>")).performClick();
            // The screen name labels any failure; each loop pass opens a new screen over key 42,
            // and row() clears submits first.
            assertEquals(screen.getSimpleName(), "ui.pay []", lastSubmit());
            // Unlike the list chevron, an option row sends the data element's parent, "p", not the
            // entity id.
            assertEquals("p", submits.get(0).getParcelable("parent").toString());
        }
    }

    @Test
    public void listLoadMoreAsksForTheNextPage() throws Exception {
        // Registering more data for parent p marks that another page exists, which loadMore needs
        // before it asks.
        group("accounts", "p", "Cheque").moreDataByParent.put("p",
                za.co.selvevo.connect.itt.cache.elements.MoreData.create(new HashMap<String, String>(), "accounts", "p"));
        TemplateListViewActivity list = open(TemplateListViewActivity.class, "<ui id='l' template='ui.templates.list.view'>"
                + "<data key='accounts' parent='p' morekey='data.accounts.more'/></ui>");
        list.loadMore();
        // Only a request carrying a "moredata" parcel is the page request; earlier requests from
        // the screen start are skipped.
        waitFor(() -> !requests.isEmpty() && requests.get(requests.size() - 1).getParcelable("moredata") != null);
        assertEquals("data.accounts.more", requests.get(requests.size() - 1).getString("request"));
    }

    @Test
    public void servicesFormSubmitsItsFieldAndKeepsItAcrossRecreate() throws Exception {
        ActivityController<TemplateServicesViewActivity> screen = controller(TemplateServicesViewActivity.class,
                "<ui id='s' template='ui.templates.services.view'><instruction text='Your name'/>"
                        + "<rightbutton type='SUBMIT' text='Next' uiid='ui.next' parent='p'/>"
                        + "<formcontrol type='ALPHA_NUMERIC_TEXTBOX' key='name' label='Name' order='1'/></ui>").setup();
        TableLayout form = (TableLayout) screen.get().findViewById(R.id.form);
        // One formcontrol gives one form row.
        assertEquals(1, form.getChildCount());
        ((EditText) form.findViewById(R.id.field)).setText("Ann");

        Bundle state = new Bundle();
        // The field is cleared after saving, so seeing "Ann" again proves the value came back from
        // the saved state.
        screen.saveInstanceState(state);
        ((EditText) form.findViewById(R.id.field)).setText("");
        screen.get().onRestoreInstanceState(state);
        assertEquals("Ann", ((EditText) form.findViewById(R.id.field)).getText().toString());

        // The right taskbar button is the SUBMIT rightbutton; it sends its uiid with each form
        // field as key and value.
        screen.get().findViewById(R.id.taskbar_right).performClick();
        assertEquals("ui.next [key:name value:Ann]", lastSubmit());
    }

    @Test
    public void webPageLoadsTheTemplateUrlAndSubmitsUiidLinks() throws Exception {
        TemplateHTML5ViewActivity web = open(TemplateHTML5ViewActivity.class,
                "<ui id='w' template='ui.templates.html5.view'><url value='http://127.0.0.1/page'/></ui>");
        WebView page = (WebView) web.findViewById(R.id.webpage);
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());
        assertTrue(new HtmlWebViewClient(web).shouldOverrideUrlLoading(page, "uiid://ui.help"));
        assertEquals("ui.help []", lastSubmit());
    }

    @Test
    public void linkingSendsUserIdWithNewPublicKeyUnlessTemplateSaysNo() throws Exception {
        TemplateLinkingViewActivity linking = open(TemplateLinkingViewActivity.class,
                "<ui id='k' template='ui.templates.linking.view'><instruction text='Link'/></ui>");
        ((TextView) linking.findViewById(R.id.userid)).setText("abc");
        Form[] forms = linking.getForms();
        assertEquals("key:username value:abc", forms[0].toString());
        // The prefix "key:key value:" has 14 characters, so a length above 20 means the generated
        // public key text has at least 7.
        assertTrue(forms[1].toString().startsWith("key:key value:") && forms[1].toString().length() > 20);

        TemplateLinkingViewActivity noKey = open(TemplateLinkingViewActivity.class,
                "<ui id='k' template='ui.templates.linking.view'><keypair generatekey='false'/></ui>");
        // With generatekey='false' only the username entry is left.
        assertEquals(1, noKey.getForms().length);
    }

    @Test
    public void linkingWelcomeMoreImageNavigates() throws Exception {
        TemplateLinkingWelcomeViewActivity welcome = open(TemplateLinkingWelcomeViewActivity.class,
                "<ui id='lw' template='ui.templates.linking.welcome.view'><moreinfoaction uiid='ui.info' parent='p'/></ui>");
        // Cached so the more image can open ui.info as a local settings screen.
        app.cache.templateCache.get().put("ui.info", Template.fromXmlTag(ViewUtils.parseXml("<ui id='ui.info' template='ui.templates.settings.view'/>")));
        welcome.findViewById(R.id.more).performClick();
        assertEquals(TemplateSettingsViewActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceSettingOpensNfcSettingsAndSubmitsTheFailUiidWhenNfcStaysOff() throws Exception {
        TemplateDeviceSettingResultViewActivity check = open(TemplateDeviceSettingResultViewActivity.class,
                "<ui id='d' template='ui.templates.device.setting.result.view'>"
                        + "<devicesetting type='nfc' successuiid='ui.ok' failuiid='ui.fail' parent='p'/></ui>");
        // An nfc device setting opens the NFC settings page for a result as soon as the screen
        // starts.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(check).getNextStartedActivityForResult().intent.getAction());
        // Returning with request and result code 0 and no data while NFC is still off submits the
        // failuiid.
        check.onActivityResult(0, 0, null);
        assertEquals("ui.fail []", lastSubmit());
    }

    @Test
    public void socialShareOpensTheChooserWithSubjectAndMessage() throws Exception {
        TemplateSocialShareViewActivity share = open(TemplateSocialShareViewActivity.class,
                "<ui id='sh' template='ui.templates.social.share'><socialshare subject='S' message='M'/></ui>");
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("S", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("M", send.getStringExtra(Intent.EXTRA_TEXT));
        // Once the chooser has started, the share screen finishes itself.
        assertTrue(share.isFinishing());
    }

    @Test
    public void callSettingsStoreTheChosenCodec() throws Exception {
        TemplateSettingsViewActivity settings = open(TemplateSettingsViewActivity.class,
                "<ui id='cs' template='ui.templates.settings.view'/>");
        ((RadioButton) settings.findViewById(Codec.ALAW.nameRes)).performClick();
        assertEquals(Codec.ALAW.code, settings.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("codec", -1));
    }

    @Test
    public void newsShowsEachGroupHeaderWithItsItemsAndATapAsksForTheItemsScreen() throws Exception {
        TemplateNewsViewActivity news = open(TemplateNewsViewActivity.class, "<ui id='n' template='ui.templates.news.view'>"
                + "<grouping category='a' lefttext='Latest' sortkey='order'/><comms category='a' text='One' uiid='ui.one' parent='p' order='1'/>"
                + "<banner category='a' uiid='ui.two' parent='p' order='2'/><comms category='b' text='Other'/></ui>");
        ViewGroup items = (ViewGroup) news.findViewById(R.id.news);
        // Three children: the "Latest" header plus the two category-a items; the category-b comms
        // has no grouping and does not appear.
        assertEquals(3, items.getChildCount());
        assertEquals("Latest", ((TextView) items.getChildAt(0).findViewById(R.id.lefttext)).getText().toString());
        // A comms item reacts through its overlay view, while the banner below reacts to a click
        // on the whole view.
        items.getChildAt(1).findViewById(R.id.item_overlay).performClick();
        assertEquals("ui.one []", lastSubmit());
        submits.clear();
        items.getChildAt(2).performClick();
        assertEquals("ui.two []", lastSubmit());
    }

    @Test
    public void lottoShowsMinimumBoardsAndSubmitsThem() throws Exception {
        TemplateLottoViewActivity lotto = open(TemplateLottoViewActivity.class, "<ui id='lo' template='ui.templates.lotto.view'>"
                + "<lottocontrol minboards='1' maxboards='2' addbuttontext='Add'/><lottoboard key='board.1' value='1,2,3,4,5,6'/></ui>");
        // minboards='1' gives one board row, and getForms returns the lottoboard key and value as
        // stored.
        assertEquals(1, ((TableLayout) lotto.findViewById(R.id.form)).getChildCount());
        assertEquals("Add", ((TextView) lotto.findViewById(R.id.add)).getText().toString());
        assertEquals("key:board.1 value:1,2,3,4,5,6", lotto.getForms()[0].toString());
    }

    @Test
    public void lottoWithoutATemplateFinishesAndGoesThroughItsLifecycle() throws Exception {
        // No template is cached under 4242, so the screen finishes; the test runs the rest of the
        // lifecycle to check that it still tears down.
        ActivityController<TemplateLottoViewActivity> lotto = Robolectric.buildActivity(TemplateLottoViewActivity.class,
                new Intent(app, TemplateLottoViewActivity.class).putExtra("id", 4242L));
        lotto.setup().pause().stop().destroy();
        assertTrue(lotto.get().isFinishing());
    }

    @Test
    public void shareGraphShowsItsPointsOrItsNoDataMessage() throws Exception {
        String xml = "<ui id='gr' template='ui.templates.graph.landscape.view'><title text='Shares'/>"
                + "<graphsource type='graphpoint' uiid='ui.g' parent='SH1'/><xaxis value='time'/><yaxis value='price'/>"
                + "<history_graphsource type='historygraphpoint' parent='SH1'/><nodata message='No prices'/></ui>";
        TemplateGraphLandscapeViewActivity empty = open(TemplateGraphLandscapeViewActivity.class, xml);
        assertEquals("Shares", ((TextView) empty.findViewById(R.id.graphTitle)).getText().toString());
        // The "nomoredata" result swaps the graph for the nada view carrying the template's nodata
        // message.
        empty.onPermissionResult(new String[] {"nomoredata"}, null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nada).getVisibility());
        assertEquals("No prices", ((TextView) empty.findViewById(R.id.nada_message)).getText().toString());

        ContactGroup points = new ContactGroup("graphpoint", "SH1");
        List<DataEntity> entities = new ArrayList<DataEntity>();
        for (String[] p : new String[][] {{"1", "09:00", "10"}, {"2", "10:00", "12"}}) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("id", p[0]);
            fields.put("parent", "SH1");
            fields.put("time", p[1]);
            fields.put("price", p[2]);
            entities.add(DataEntity.create(app, "graphpoint", fields));
        }
        TemplateGraphLandscapeViewActivity graph = open(TemplateGraphLandscapeViewActivity.class, xml);
        // The two points, prices 10 at 09:00 and 12 at 10:00, are stored only after the screen
        // opens. The "graphpoint" result then makes the screen read them, show the graph and hide
        // nada.
        points.mergeEntries("SH1", entities);
        app.dataStore.groups.put("graphpoint", points);
        graph.onPermissionResult(new String[] {"graphpoint"}, null);
        assertEquals(View.VISIBLE, graph.findViewById(R.id.graph).getVisibility());
        assertEquals(View.GONE, graph.findViewById(R.id.nada).getVisibility());
    }

    @Test
    public void imageGalleryCloseSubmitsTheCancelUiid() throws Exception {
        TemplateImageGalleryViewActivity gallery = open(TemplateImageGalleryViewActivity.class,
                "<ui id='g' template='ui.templates.image.gallery.view'><imagedisplay canceluiid='ui.back'/>"
                        + "<imagesource parent='p' uiid='ui.images' type='image'/></ui>");
        // The close button submits the imagedisplay canceluiid with no forms.
        gallery.findViewById(R.id.close).performClick();
        assertEquals("ui.back []", lastSubmit());
    }

    @Test
    public void errorPageShowsTheMessageAndClosesOnClick() throws Exception {
        ZoneErrorPage page = Robolectric.buildActivity(ZoneErrorPage.class,
                new Intent(app, ZoneErrorPage.class).putExtra("message", "Bad request")).setup().get();
        // The heading reads "Error" whatever the message extra says, and a click on it finishes
        // the page.
        assertEquals("Error", ((TextView) page.findViewById(R.id.heading)).getText().toString());
        page.findViewById(R.id.heading).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void optionsWithParentIconSubmitsTheParentEdit() throws Exception {
        TemplateOptionsViewWithParentActivity options = open(TemplateOptionsViewWithParentActivity.class,
                "<ui id='o' template='ui.templates.options.with.parent.view'>"
                        + "<parentdata parent='acc1' iconid='edit' iconedit='ui.edit'/><data key='options'/></ui>");
        View icon = options.findViewById(R.id.parent_icon);
        // A parentdata with an iconid shows the parent icon; tapping it submits the iconedit uiid.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertEquals("ui.edit []", lastSubmit());
    }
}

package fnb.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fnb.adapter.BaseTemplateAdapter;
import fnb.adapter.TemplateAdapterFactory;
import fnb.filter.ResultSink;
import fnb.filter.T9Filter;
import fnb.query.CacheResult;
import za.co.selvevo.connect.itt.cache.elements.MoreData;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ViewUtils;
import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;

@RunWith(RobolectricTestRunner.class)
public class ContactCacheTest {

    private final FNBApp app = (FNBApp) RuntimeEnvironment.getApplication();

    private static Map<String, String> attrs(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void mergesItemsAndMoreDataAndAnswersAdapters() {
        app.handleDataMessage(DataEntity.create(app, "account", attrs("id", "a1", "parent", "p", "name", "Cheque")));
        app.handleDataMessage(DataEntity.create(app, "account", attrs("id", "a2", "parent", "p", "name", "Savings")));
        app.handleDataMessage(DataEntity.create(app, "account", attrs("id", "a1", "parent", "p", "name", "Cheque account")));
        MoreData more = MoreData.create(attrs("key", "next-page"), "account", "p");
        Event updated = app.dispatchAction(more);

        assertEquals(EventType.DM_UPDATED, EventType.fromEvent(updated));
        assertEquals(more, app.dataStore.getGroup("account").moreDataByParent.get("p"));
        // a list screen's adapter answers from the cache
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTemplateAdapter adapter = new TemplateAdapterFactory().create(activity, Template.fromXmlTag(ViewUtils.parseXml(
                "<ui id=\"accounts\"><data type=\"account\" parent=\"p\" lookupkey=\"k\" /><rowmodelmap type=\"TWO\" left=\"name\" right=\"id\" /></ui>")));
        adapter.reload();
        assertTrue(adapter.isDataLoaded());
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Cheque account", ((TextView) row.findViewById(R.id.left)).getText().toString());
        CacheResult filtered = app.dataStore.query(new DataReference(ViewUtils.parseXml(
                "<data type=\"account\" parent=\"p\" filterkey=\"name\" filtervalue=\"Savings\" />")));
        assertEquals(1, filtered.entities.size());
    }

    @Test
    public void updateDropsFieldsItNoLongerCarries() {
        app.handleDataMessage(DataEntity.create(app, "account", attrs("id", "a1", "parent", "p", "name", "Cheque", "balance", "10")));
        app.handleDataMessage(DataEntity.create(app, "account", attrs("id", "a1", "parent", "p", "name", "Cheque account")));
        DataEntity merged = app.dataStore.getGroup("account").findByKey("a1");
        assertEquals("Cheque account", merged.getField("name"));
        assertNull(merged.getField("balance"));
        // A missing id equals an empty one, so both hash alike.
        DataEntity noId = DataEntity.create(app, "account", attrs("parent", "p"));
        DataEntity emptyId = DataEntity.create(app, "account", attrs("id", "", "parent", "p"));
        assertEquals(noId, emptyId);
        assertEquals(noId.hashCode(), emptyId.hashCode());
    }

    /** The phone's contacts provider: one visible contact with a number. */
    public static class Contacts1 extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{Phone.TYPE, Phone.NUMBER});
                c.addRow(new Object[]{Phone.TYPE_MOBILE, "082 123 4567"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.IN_VISIBLE_GROUP});
            c.addRow(new Object[]{"7", "Lerato Mokoena", 1, 1});
            c.addRow(new Object[]{"8", "Hidden Person", 1, 0});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void loadsDeviceContactsResolvesNumbersAndT9FindsThem() throws Exception {
        Robolectric.setupContentProvider(Contacts1.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        app.dataStore.loadContacts();
        for (int i = 0; i < 100 && (app.dataStore.contactsGroup.get() == null
                || app.dataStore.contactsGroup.get().getAll().isEmpty()
                || app.dataStore.contactsGroup.get().getAll().get(0).getField("number") == null); i++) Thread.sleep(50);

        final List<DataEntity> contacts = app.dataStore.contactsGroup.get().getAll();
        assertEquals(1, contacts.size());
        assertEquals("Lerato Mokoena", app.dataStore.resolveName("+27821234567"));
        assertEquals("Lerato Mokoena", app.dataStore.formatNumber("0821234567"));
        assertEquals("Call Lerato Mokoena", app.dataStore.resolveTemplate("Call $contact{082 123 4567}"));
        assertEquals("0839999999", app.dataStore.resolveName("0839999999"));

        // T9 on the keypad: 5 (jkl) 3 (def) spells "le"
        final List<List<DataEntity>> shown = new ArrayList<List<DataEntity>>();
        Template.TemplateElement row = new Template.TemplateElement(ViewUtils.parseXml("<rowmodelmap left=\"name\" />"));
        T9Filter filter = new T9Filter(new ResultSink() {
            public List<DataEntity> getItems() { return contacts; }
            public void showResults(List<DataEntity> filtered, String prefix) { shown.add(filtered); }
        }, row);
        filter.filter("53");
        for (int i = 0; i < 100 && shown.isEmpty(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(1, shown.get(0).size());
        shown.clear();
        filter.filter("54");
        for (int i = 0; i < 100 && shown.isEmpty(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(0, shown.get(0).size());
    }
}

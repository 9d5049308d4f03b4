/*
 * Serves the contacts authority from the fixed PEOPLE table once install has run. A query on a
 * phone URI returns one mobile number per person, filtered by the first selection argument when
 * arguments are given; any other URI returns every person as a contact with a phone number in a
 * visible group. Writes are refused without effect: insert and getType return null, delete and
 * update report 0 rows.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

/**
 * The device's contacts for a test (Robolectric serves no contacts provider): contacts with one
 * mobile number each.
 */
public class DeviceContacts extends ContentProvider {

    /**
     * Each row is id, display name and mobile number; the id is what a phone query's first
     * argument is matched against.
     */
    static final String[][] PEOPLE = {{"1", "Anna Smith", "0825550002"}, {"2", "Bongani Dube", "0835550003"}};

    static void install() {
        // Must run before a screen reads contacts; Robolectric then routes
        // ContactsContract.AUTHORITY to this class.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A prefix match, so paths under the phone URI are answered here as well.
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.TYPE, Phone.NUMBER});
            for (String[] person : PEOPLE) {
                // With no args both numbers come back; args {"2"} returns only 0835550003.
                if (args == null || person[0].equals(args[0])) {
                    phones.addRow(new Object[] {Phone.TYPE_MOBILE, person[2]});
                }
            }
            return phones;
        }
        MatrixCursor people = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER, Contacts.IN_VISIBLE_GROUP});
        for (String[] person : PEOPLE) {
            // HAS_PHONE_NUMBER and IN_VISIBLE_GROUP are 1 for everyone; projection, selection and
            // sort order are ignored.
            people.addRow(new Object[] {person[0], person[1], 1, 1});
        }
        return people;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

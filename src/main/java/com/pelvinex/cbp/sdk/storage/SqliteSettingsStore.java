/*
 * Keeps SDK settings in one row of a SQLite table behind SettingsDatabase, and exposes each
 * setting through TokenInfo2 getters and setters. Every read queries the table with one shared
 * where clause, reads only the first row and closes the cursor in a finally block. Every write
 * goes through upsertValues, which updates that row and inserts it only when the update changed
 * nothing. Table, column and clause names are built at run time by decode from a static byte
 * table. A serialized ProvisionMetadata blob is encrypted through CryptoBridge on write and
 * decrypted on read, and one further column is written encrypted by setLabel and decrypted by
 * getLastFour.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvinex.cbp.cryptobridge.CryptoBridge;
import com.pelvinex.cbp.cryptobridge.CryptoCapabilities;
import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.external.common.IwkEncryptedData;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.crypto.CryptoAlgorithm;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.IdStore;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.VerifyingEntity;
import com.pelvinex.cbp.sdk.facade.data.VerifyingType;
import com.pelvinex.cbp.sdk.facade.util.UtilityFunctions;
import com.pelvinex.cbp.sdk.storage.model.ColumnKey;
import com.pelvinex.cbp.sdk.storage.model.ProvisionMetadata;
import com.pelvinex.cbp.sdk.storage.model.SequenceState;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;

import java.util.HashMap;

/**
 * Holds no cached setting values, so each getter reflects the database at the moment of the call
 * and each setter writes straight through.
 */
public class SqliteSettingsStore implements TokenInfo2 {
    private static final String TABLE_NAME = "tbl_settings";
    private static final String ID_COLUMN = "_id";
    /**
     * Byte table that decode walks; call sites also pass single entries of it as decode arguments,
     * so editing any entry changes every name built from it, including the table name and where
     * clause.
     */
    private static final byte[] DATA = {75, -65, 59, -101, -11, 4, 67, -30, 28, -18, -3, 4, 10, -14, -14, 9, 1, 13, -14,
            -14, 29, -3, -1, -3, -15, -1, -13, 25, -20, 14, -11, -2, 0, -6, 2, 1, -9, 11, -21, -2, 18, -20, -2, 1, 19,
            -18, 10, -14, 8, -7, 10, -30, -20, 18, -2, 0, -19, 13, 68, -87, 20, -12, -10, 15, -15, 82, -79, -2, -6, 83,
            -84, 13, -16, 83, -71, -10, -4, 81, -55, -16, -14, 8, 2, -20, 15, -6, 6, 33, -42, -7, 10, -12, -6, 88, -66,
            -14, 9, 52, -65, -4, 81, -55, -16, -14, 8, 2, -20, 15, -6, 6, 18, -38, 8, 10, 13, -8, 6, 1, -18, 20, -5, 1,
            -18, 13, -20, 8, 13, -22, -6, 8, 10, -10, -9, 12, -10, 2, 0, 0, 7, -10, -7, -20, 8, 13, -7, -10, -7, 10,
            -12, -6, -3, -1, -3, -15, -1, 19, -22, 4, 3, 5, -10, 14, -3, -4, -19, 22, -25, 21, -18, 3, 4, -6, 6, 7, -18,
            10, -14, 14, -3, -10, -7, 17, -11, 12, -21, 13, -16, -1, 10, -6, 6, -13, -3, -1, -3, -15, -1, 19, -22, 4, 3,
            5, -10, 14, -3, -4, -19, 22, -25, 21, -18, 3, 4, -6, 6, 7, -22, 10, -5, 7, 11, -6, 13, -7, -10, 12, -2, -11,
            6, 0, 11, -24, 24, -22, -3, 9, -14, -7, 6, 10, -23, 25, -3, -9, -10, 1, 3, 10, -14, 8, -11, 4, -2, -18, 12,
            5, -3, 5, -11, 4, -20, 8, 13, -24, 16, -14, 8, 2, -4, 3, 0};
    /**
     * Mixed by bitwise OR into the decode arguments in getCvmMode, setCvmMode, isOnline and
     * setOnlineValue, so changing it changes which column names those methods produce.
     */
    private static int seed = 88;
    private static final String TAG = SqliteSettingsStore.class.getSimpleName();
    /**
     * Built with the same arguments as the where clause every query and update passes to the
     * database.
     */
    private final String selection;
    /**
     * Starts at 1 and is overwritten with the return value of the insert whenever upsertValues has
     * to insert.
     */
    private long lastRowId;
    private final Context context;
    private final SettingsDatabase database;

    public SqliteSettingsStore(Context context) {
        // The selection arguments are computed from fixed table entries, so every instance gets
        // the same clause.
        int start = DATA[8] - 1;
        byte offset = DATA[32];
        selection = decode(start, offset, offset | 0x39);
        lastRowId = 1L;
        this.context = context;
        // Each store opens its own SettingsDatabase on the given context.
        database = new SettingsDatabase(this.context);
    }

    /**
     * Serializes the whole metadata object and encrypts it as one blob, so a caller must first
     * load the current metadata through getNext, change fields and pass it here, or fields it did
     * not set are written as defaults.
     */
    private ContentValues toContentValues(ProvisionMetadata metadata) {
        byte[] plain = metadata.toBytes();
        byte[] encrypted = CryptoBridge.getInstance(context).encryptWithParams(plain, CryptoAlgorithm.DEFAULT);
        ContentValues values = new ContentValues();
        // The blob column key here matches the one getNext reads, so the pair round-trips.
        values.put(decode(-DATA[7], 232, 49), encrypted);
        return values;
    }

    // Rebuilds a string from the encoded byte table.
    private static String decode(int start, int offset, int lengthParam) {
        byte[] data = DATA;
        // The lengthParam argument must be below 64: at 64 the output array is empty and the first
        // write into it throws.
        int length = 64 - lengthParam;
        // The first output byte is start plus 68, and reading of deltas begins at table index
        // offset plus 4.
        int value = start + 68;
        int index = offset + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int position;
        int count;
        if (data == null) {
            position = index;
            position++;
            value = value - index - 1;
            count = 0;
        } else {
            position = index;
            count = 0;
        }
        while (true) {
            // Each pass stores the current byte, then derives the next one as the current value
            // minus the table delta minus 1; for example, value 100 with delta 2 gives 97 as the
            // next byte.
            out[count] = (byte) value;
            int next = count + 1;
            // The check comes after the store, so exactly length bytes are produced and length
            // minus 1 deltas are read.
            if (count == last) {
                // This String constructor maps each byte to a char with high byte zero; intern
                // returns one shared instance for equal names.
                return new String(out, 0).intern();
            }
            byte delta = data[position];
            position++;
            value = value - delta - 1;
            count = next;
        }
    }

    // Updates the settings row, inserting it when no row was updated.
    private boolean upsertValues(ContentValues values) {
        // Every write also sets this column to 1, so any setter marks the row with it.
        values.put(decode(DATA[8] - 1, 246, 61), Integer.valueOf(1));
        long result;
        // Holding the class lock across update and insert keeps two threads in this process from
        // both finding no row and both inserting.
        synchronized (SettingsDatabase.class) {
            result = database.update(decode(48, 177, DATA[97]), values,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null);
            // An update result of zero or less means no row matched the clause, so the same values
            // are inserted as a new row.
            if (result <= 0L) {
                result = database.insert(decode(48, 177, DATA[97]), values);
                lastRowId = result;
            }
        }
        // True when the update changed at least one row, or when the insert returned a positive
        // row id.
        return result > 0L;
    }

    @Override
    public String getDisplayName() {
        // Reads the status field of the decrypted metadata blob; getNext never returns null, so an
        // empty store yields whatever a fresh ProvisionMetadata holds.
        return getNext().getStatus();
    }

    @Override
    public CvmMode getCvmMode() {
        Cursor cursor = null;
        String[] columns = new String[2];
        columns[0] = decode(31, 137, 54);
        // Both reads and writes of the type column derive its name from seed in the same way, so
        // they stay in step.
        int typeOffset = seed | 0x20;
        columns[1] = decode(31, typeOffset, typeOffset & 0xbe);
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String entity = cursor.getString(cursor.getColumnIndex(decode(31, 137, 54)));
                int columnOffset = seed | 0x20;
                String type = cursor.getString(cursor.getColumnIndex(decode(31, columnOffset, columnOffset & 0xbe)));
                // Both values must be present and non-empty; the names are the ones setCvmMode
                // stores through name(), and are mapped back with valueOf.
                if (entity != null && type != null && !entity.equals("") && !type.equals("")) {
                    return new CvmMode(VerifyingEntity.valueOf(entity), VerifyingType.valueOf(type));
                }
                // A row that exists without both values is logged and yields null, the same as no
                // row.
                DebugLog.error(TAG, decode(DATA[32], DATA[32] | 0x2f, DATA[32]));
            }
            return null;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public boolean isVerified() {
        String[] columns = {decode(31, 256, DATA[97])};
        Cursor cursor = null;
        int value;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // setVerified stores a Boolean, which SQLite keeps as an integer, so any value
                // above zero reads back as true.
                value = cursor.getInt(cursor.getColumnIndex(decode(31, 256, DATA[97])));
            } else {
                // With no row, the flag reads as false.
                value = 0;
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return value > 0;
    }

    @Override
    public String getAppId() {
        Cursor cursor = null;
        String[] columns = new String[1];
        byte start = DATA[87];
        int offset = start | 0x5e;
        columns[0] = decode(start, offset, offset & 0xb5);
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte columnStart = DATA[87];
                int columnOffset = columnStart | 0x5e;
                // Returns the stored string, which may be null if the column was never written;
                // null is also returned when no row exists.
                return cursor.getString(cursor.getColumnIndex(decode(columnStart, columnOffset, columnOffset & 0xb5)));
            }
            return null;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public boolean isOnline() {
        String[] columns = {decode(48, seed | 0x80, DATA[97] + 1)};
        Cursor cursor = null;
        int value;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Written by setOnlineValue as a Boolean; no row means false.
                value = cursor.getInt(cursor.getColumnIndex(decode(48, seed | 0x80, DATA[97] + 1)));
            } else {
                value = 0;
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return value > 0;
    }

    @Override
    public String getLastFour() {
        Cursor cursor = null;
        String[] columns = new String[1];
        int start = DATA[87] - 1;
        columns[0] = decode(start, start | 0xd8, -DATA[78]);
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnStart = DATA[87] - 1;
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(decode(columnStart, columnStart | 0xd8, -DATA[78])));
                if (blob != null) {
                    CryptoEngine engine = CryptoBridge.getInstance(context);
                    // When CryptoCapabilities reports availability, the engine decrypts with the
                    // default algorithm; otherwise the same instance is cast to AesCryptoProvider
                    // and its plain decrypt is used, mirroring the encrypt branch in setLabel.
                    byte[] decrypted = CryptoCapabilities.isAvailable()
                            ? engine.decryptWithParams(blob, CryptoAlgorithm.DEFAULT)
                            : ((AesCryptoProvider) CryptoBridge.getInstance(context)).decrypt(blob);
                    // Decoded with the platform default charset, the same one setLabel uses to
                    // turn the label into bytes.
                    return new String(decrypted);
                }
            }
            return null;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public HashMap<IdStore, String> getIds() {
        HashMap<IdStore, String> ids = new HashMap<>();
        // These columns are named by DatabaseContract constants, while most other methods derive
        // their names through decode.
        String[] columns = {DatabaseContract.SettingsTable.Columns.API_KEY,
                DatabaseContract.SettingsTable.Columns.CLIENT_WALLET_ACCOUNT_ID,
                DatabaseContract.SettingsTable.Columns.V_CLIENT_APP_ID,
                DatabaseContract.SettingsTable.Columns.V_CLIENT_ID};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            // With no row the map is returned empty; with a row it holds all four keys, even when
            // some values are null, which setIds relies on.
            if (cursor != null && cursor.moveToFirst()) {
                String apiKey = cursor.getString(cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.API_KEY));
                String walletAccountId = cursor.getString(
                        cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.CLIENT_WALLET_ACCOUNT_ID));
                String clientAppId = cursor.getString(
                        cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.V_CLIENT_APP_ID));
                String clientId = cursor.getString(
                        cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.V_CLIENT_ID));
                ids.put(IdStore.API_KEY, apiKey);
                ids.put(IdStore.CLIENT_WALLET_ACCOUNT_ID, walletAccountId);
                ids.put(IdStore.V_CLIENT_APP_ID, clientAppId);
                ids.put(IdStore.V_CLIENT_ID, clientId);
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return ids;
    }

    @Override
    public int getStatus() {
        String[] columns = {decode(DATA[20], 146, DATA[87] - 1)};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(decode(DATA[20], 146, DATA[87] - 1)));
            }
            // Minus one signals that no settings row exists yet.
            return -1;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void setStatus(int status) {
        ContentValues values = new ContentValues();
        // Writes the same column that getStatus and getKeyInfo read.
        values.put(decode(DATA[20], 146, DATA[87] - 1), Integer.valueOf(status));
        upsertValues(values);
    }

    @Override
    public void setTimestamp(long timestamp) {
        ContentValues values = new ContentValues();
        // Writes the column that getExpiry reads, not the one getTimestamp reads.
        values.put(decode(31, DATA[20], 45), Long.valueOf(timestamp));
        upsertValues(values);
    }

    @Override
    public void setCvmMode(CvmMode cvm) {
        ContentValues values = new ContentValues();
        values.put(decode(31, 137, 54), cvm.getVerifyingEntity().name());
        int typeOffset = seed | 0x20;
        values.put(decode(31, typeOffset, typeOffset & 0xbe), cvm.getVerifyingType().name());
        upsertValues(values);
    }

    @Override
    public void setName(String name) {
        // Read-modify-write of the encrypted metadata: only the status field changes, all other
        // metadata fields are kept.
        ProvisionMetadata metadata = getNext();
        metadata.setStatus(name);
        upsertValues(toContentValues(metadata));
    }

    @Override
    public void setVerified(boolean verified) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 and read back by isVerified as greater than zero.
        values.put(decode(31, 256, DATA[97]), Boolean.valueOf(verified));
        upsertValues(values);
    }

    @Override
    public boolean saveEncryptedData(IwkEncryptedData data) {
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.SettingsTable.Columns.SDK_ASSERTION, data.getSdkAssertion());
        values.put(DatabaseContract.SettingsTable.Columns.MA_ASSERTION, data.getMaAssertion());
        int start = DATA[87] - 1;
        // The device id goes raw into the same column setLabel fills with encrypted bytes and
        // getLastFour decrypts.
        values.put(decode(start, start | 0xd8, -DATA[78]), data.getDeviceId());
        return upsertValues(values);
    }

    @Override
    public boolean isKey(TokenKey key) {
        long tokenId = key.getTokenId();
        ContentValues values = new ContentValues();
        // Stores the token id in the column that getKey reads; the boolean result is only whether
        // the upsert succeeded.
        values.put(decode(47, 110, DATA[97] + 1), Long.valueOf(tokenId));
        return upsertValues(values);
    }

    @Override
    public boolean update(String sessionRef, long createdAt, long timestamp, int status) {
        // getNext already returns a fresh object when nothing is stored, so the metadata here is a
        // new one on first use.
        ProvisionMetadata metadata = getNext();
        if (metadata == null) {
            metadata = new ProvisionMetadata();
        }
        metadata.setSessionRef(sessionRef);
        metadata.setCreatedAt(createdAt);
        ContentValues cv = toContentValues(metadata);
        // Status and timestamp are plain columns written in the same upsert as the encrypted blob,
        // so all three change together.
        cv.put(decode(DATA[20], 146, DATA[87] - 1), Integer.valueOf(status));
        // This is the column that getTimestamp and getKeyInfo read.
        cv.put(decode(DATA[20], 188, 35), Long.valueOf(timestamp));
        return upsertValues(cv);
    }

    @Override
    public boolean updateWithDetails(String keyId, String locale, long expiresAt, String tokenRef) {
        // Keeps existing metadata fields such as the session ref and created time set by update,
        // replacing only these four.
        ProvisionMetadata metadata = getNext();
        metadata.setKeyId(keyId);
        metadata.setLocale(locale);
        metadata.setExpiresAt(expiresAt);
        metadata.setTokenRef(tokenRef);
        return upsertValues(toContentValues(metadata));
    }

    @Override
    public boolean setIds(HashMap<IdStore, String> ids) {
        HashMap<IdStore, String> stored = getIds();
        ContentValues values = new ContentValues();
        boolean changed = false;
        // Each id enum name doubles as its column name in the values written.
        for (IdStore store : ids.keySet()) {
            boolean containsKey = stored.containsKey(store);
            String storedValue = stored.get(store);
            // Existing ids are only written when overridable or not yet set.
            if (!store.canOverride() && stored.size() != 0 && (!containsKey || storedValue != null)) {
                continue;
            }
            changed = true;
            values.put(store.name(), ids.get(store));
        }
        // When nothing qualifies, or the given map is empty, no database call is made and false is
        // returned.
        return changed ? upsertValues(values) : false;
    }

    @Override
    public boolean storeBlob(byte[] blob, ColumnKey key) {
        ContentValues values = new ContentValues();
        // The column name comes straight from the key, so any column ColumnKey names can be
        // written this way.
        values.put(key.getColumnName(), blob);
        return upsertValues(values);
    }

    @Override
    public byte[] loadBlob(ColumnKey key) {
        Cursor cursor = null;
        String column = key.getColumnName();
        String[] columns = {column};
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns null both when no row exists and when the column holds SQL NULL.
                return cursor.getBlob(cursor.getColumnIndex(column));
            }
            return null;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public long getTimestamp() {
        String[] columns = {decode(DATA[20], 188, 35)};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the column that update writes alongside status, not the one setTimestamp
                // writes.
                return cursor.getLong(cursor.getColumnIndex(decode(DATA[20], 188, 35)));
            }
            // Minus one signals that no row exists.
            return -1L;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void setIndex(int index) {
        ContentValues values = new ContentValues();
        // Stores the index in the column getVersion reads.
        values.put(decode(41, 226, 57), Integer.valueOf(index));
        upsertValues(values);
        // After the index is stored, a TvlStoreImpl on the same context is trimmed to that index,
        // so both stores are changed by one call.
        new TvlStoreImpl(context).trimTo(index);
    }

    @Override
    public void setAppIdValue(String value) {
        // The value is written only when the preference flag under the decoded key is false;
        // otherwise the call is a no-op.
        if (!UtilityFunctions.retrieveBooleanFromPreference(decode(DATA[63], DATA[86], 40))) {
            ContentValues values = new ContentValues();
            byte start = DATA[87];
            int offset = start | 0x5e;
            values.put(decode(start, offset, offset & 0xb5), value);
            upsertValues(values);
        }
    }

    @Override
    public void setOnlineValue(boolean online) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 and read back by isOnline as greater than zero.
        values.put(decode(48, seed | 0x80, DATA[97] + 1), Boolean.valueOf(online));
        upsertValues(values);
    }

    @Override
    public IwkEncryptedData getEncryptedData() {
        // The object is returned even when no row exists, with its fields left at their defaults.
        IwkEncryptedData data = new IwkEncryptedData();
        String[] columns = new String[3];
        columns[0] = DatabaseContract.SettingsTable.Columns.SDK_ASSERTION;
        columns[1] = DatabaseContract.SettingsTable.Columns.MA_ASSERTION;
        int start = DATA[87] - 1;
        columns[2] = decode(start, start | 0xd8, -DATA[78]);
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] sdkAssertion = cursor.getBlob(
                        cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.SDK_ASSERTION));
                byte[] maAssertion = cursor.getBlob(
                        cursor.getColumnIndex(DatabaseContract.SettingsTable.Columns.MA_ASSERTION));
                int columnStart = DATA[87] - 1;
                // Reads the same column as isSynced and getLastFour, raw and without decryption.
                byte[] deviceId = cursor.getBlob(cursor.getColumnIndex(decode(columnStart, columnStart | 0xd8, -DATA[78])));
                data.setSdkAssertion(sdkAssertion);
                data.setMaAssertion(maAssertion);
                data.setDeviceId(deviceId);
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return data;
    }

    @Override
    public boolean isSynced() {
        Cursor cursor = null;
        String[] columns = new String[1];
        int start = DATA[87] - 1;
        columns[0] = decode(start, start | 0xd8, -DATA[78]);
        byte[] blob;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnStart = DATA[87] - 1;
                blob = cursor.getBlob(cursor.getColumnIndex(decode(columnStart, columnStart | 0xd8, -DATA[78])));
            } else {
                blob = null;
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        // True once anything, encrypted label or raw device id, has been written to that column.
        return blob != null;
    }

    @Override
    public SequenceState getKeyInfo() {
        Cursor cursor = null;
        // The state's index comes from the column getStatus reads and its timestamp from the
        // column update writes and getTimestamp reads.
        String[] columns = {decode(DATA[20], 146, DATA[87] - 1), decode(DATA[20], 188, 35)};
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                SequenceState state = new SequenceState();
                int index = cursor.getInt(cursor.getColumnIndex(decode(DATA[20], 146, DATA[87] - 1)));
                long timestamp = cursor.getLong(cursor.getColumnIndex(decode(DATA[20], 188, 35)));
                state.setIndex(index);
                state.setTimestamp(timestamp);
                return state;
            }
            // Unlike getEncryptedData and getKey, an empty store yields null here rather than an
            // empty object.
            return null;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void setLabel(String label) {
        CryptoEngine engine = CryptoBridge.getInstance(context);
        byte[] bytes = label.getBytes();
        // Both branches write the same column, and getLastFour picks its decrypt path with the
        // same capability check, so the check must give the same answer on read as on write.
        byte[] encrypted = CryptoCapabilities.isAvailable()
                ? engine.encryptWithParams(bytes, CryptoAlgorithm.DEFAULT)
                : ((AesCryptoProvider) CryptoBridge.getInstance(context)).encrypt(bytes);
        ContentValues values = new ContentValues();
        int start = DATA[87] - 1;
        values.put(decode(start, start | 0xd8, -DATA[78]), encrypted);
        upsertValues(values);
    }

    @Override
    public TokenKey getKey() {
        // Minus one stays as the token id when no row exists.
        TokenKey key = new TokenKey(-1L);
        String[] columns = {decode(47, 110, DATA[97] + 1)};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                key.setTokenId(cursor.getLong(cursor.getColumnIndex(decode(47, 110, DATA[97] + 1))));
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return key;
    }

    @Override
    public ProvisionMetadata getNext() {
        Cursor cursor = null;
        String[] columns = {decode(-DATA[7], 232, 49)};
        ProvisionMetadata metadata;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            byte[] blob;
            // Short-circuit evaluation reads the blob only when a row exists, so a missing row or
            // a null blob both fall to the empty result.
            if (cursor != null && cursor.moveToFirst()
                    && (blob = cursor.getBlob(cursor.getColumnIndex(decode(-DATA[7], 232, 49)))) != null) {
                metadata = ProvisionMetadata.fromBytes(CryptoBridge.getInstance(context)
                        .decryptWithParams(blob, CryptoAlgorithm.DEFAULT));
            } else {
                metadata = null;
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        // Never returns null: callers such as setName and updateWithDetails call setters on the
        // result directly.
        return metadata == null ? new ProvisionMetadata() : metadata;
    }

    @Override
    public long getExpiry() {
        // Reads the column setTimestamp writes.
        String[] columns = {decode(31, DATA[20], 45)};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(decode(31, DATA[20], 45)));
            }
            // Minus one signals that no row exists.
            return -1L;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public int getVersion() {
        // Reads the column setIndex writes; minus one below means no row.
        String[] columns = {decode(41, 226, 57)};
        Cursor cursor = null;
        try {
            cursor = database.query(decode(48, 177, DATA[97]), columns,
                    decode(DATA[8] - 1, DATA[32], DATA[32] | 0x39), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(decode(41, 226, 57)));
            }
            return -1;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }
}

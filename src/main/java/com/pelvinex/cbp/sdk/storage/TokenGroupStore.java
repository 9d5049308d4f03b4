/*
 * Persists TokenRecord rows in SettingsDatabase, each holding a token id, a group label and a
 * binary payload, and reads them back by token id, optionally narrowed by group. Every table name,
 * column name and selection clause comes from decode over the static byte table. insert writes the
 * three columns that readRecord reads back, and readRecord also reads a sequence column. Each
 * query closes its cursor in a finally block through CryptoUtils.closeQuietly, even when reading a
 * row throws.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.model.TokenRecord;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;

import java.util.ArrayList;

public class TokenGroupStore implements RecordStore {

    private final SettingsDatabase storage;

    private static final String TAG = TokenGroupStore.class.getSimpleName();
    private static final String TABLE_NAME = "tbl_data_group";

    private static final byte[] ENCODED_BYTES = new byte[] {81, 103, 25, 23, -5, -6, -4, -19, 5, -22, -4, -30, 79, -39, 19, -41, 21, -43, -23, 0, 26, -78, -13, -12, 63, -39, 19, -41, -13, -12, -5, -6, -4, -19, 5, -22, -4, -30, -13, -12, 0, -15, -7, -29, 9, 8, -20, 3, -15, -7, -29, 9, -8, -18, -21, -7, -16, -5, -20, -5, -5, -6, -4, -19, 5, -22, -4, -30, 79, -39, 19, -41};
    private static int seed = 0x22;

    public TokenGroupStore(Context context) {
        this.storage = new SettingsDatabase(context);
    }

    /**
     * Maps the row the cursor currently points at, so the caller must have moved the cursor onto a
     * valid row first. Columns are found by name on every call.
     */
    private TokenRecord readRecord(Cursor cursor) {
        // retrieve columns
        int ln = -ENCODED_BYTES[9];
        int off = seed | 0x14;
        int columnIndex;

        long sequence = cursor.getLong(cursor.getColumnIndex(decode(ln, ENCODED_BYTES[16], off)));

        columnIndex = cursor.getColumnIndex(decode(-ENCODED_BYTES[56], ENCODED_BYTES[19], ENCODED_BYTES[20]));

        long tokenId = cursor.getLong(columnIndex);
        TokenKey key = new TokenKey(tokenId);

        // These are the same arguments insert uses for the label column, which is how the stored
        // group id is found again.
        ln = -ENCODED_BYTES[9];
        int kl = -ENCODED_BYTES[56];
        off = kl | 0x8;

        columnIndex = cursor.getColumnIndex(decode(ln, kl, off));
        String groupId = cursor.getString(columnIndex);


        // These are the same arguments insert uses for the payload column.
        ln = seed >>> 1;
        kl = -ENCODED_BYTES[56];
        off = seed;

        columnIndex = cursor.getColumnIndex(decode(ln, kl, off));
        byte[] payload = cursor.getBlob(columnIndex);

        TokenRecord record = new TokenRecord();
        record.setSequence(sequence);
        record.setKey(key);
        record.setLabel(groupId);
        record.setPayload(payload);
        return record;
    }

    /**
     * Output length is 25-ln and the first byte is 0x74-kl. Each later byte subtracts the next
     * table entry and then 10, reading from index off+4. The result is interned.
     */
    private static String decode(int ln, int kl, int off) {
        byte[] e = TokenGroupStore.ENCODED_BYTES;
        int sr = off + 4;
        int m = 0x74 - kl;
        int i = 0;
        byte[] b = new byte[25 - ln];
        int oj = b.length - 1;
        int j;

        if (e == null) {
            j = sr + 1;
            m = -sr + oj - 10;
        } else {
            j = sr;
        }
        while (true) {
            b[i] = (byte)m;
            if (i == oj) {
                break;
            }
            i++;
            m = -e[j] + m - 10;
            j++;
        }
        return new String(b, 0).intern();
    }

    /**
     * Returns whatever SettingsDatabase.insert returns for the new row. The sequence value is not
     * written here.
     */
    @Override
    public long insert(TokenRecord record) {
        ContentValues values = new ContentValues();
        int ln = -ENCODED_BYTES[56];
        int kl = ENCODED_BYTES[19];
        int off = ENCODED_BYTES[20];
        String column = decode(ln, kl, off);
        values.put(column, record.getKey().getTokenId());

        ln = -ENCODED_BYTES[9];
        kl = -ENCODED_BYTES[56];
        off = kl | 0x8;
        column = decode(ln, kl, off);
        values.put(column, record.getLabel());

        ln = seed >>> 1;
        kl = -ENCODED_BYTES[56];
        off = seed;
        column = decode(ln, kl, off);
        values.put(column, record.getPayload());

        // The table name uses ln fixed at 11 with the same kl and off as findOne and findAll, so
        // all three reach one table.
        kl = ENCODED_BYTES[19];
        off = -ENCODED_BYTES[15];
        return this.storage.insert(decode(11, kl, off), values);
    }

    @Override
    public TokenRecord findOne(TokenKey tokenKey, String groupRef) {
        int ln = ENCODED_BYTES[19];
        int kl = ENCODED_BYTES[19];
        int off = ENCODED_BYTES[19];
        String selection = decode(ln, kl, off);

        // The arguments bind in order, token id first and groupRef second, so the decoded
        // selection must have its placeholders in that order.
        String[] selectionArgs = {Long.toString(tokenKey.getTokenId()), groupRef};
        Cursor cursor = null;

        try {
            cursor = storage.query(decode(11, ENCODED_BYTES[19], -ENCODED_BYTES[15]), new String[0], selection, selectionArgs, null);
            TokenRecord record = null;
            if (cursor != null) {
                // Only the first matching row is mapped. Null is returned when the cursor is null
                // or holds no rows.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readRecord(cursor);
                }
            }
            return record;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public ArrayList<TokenRecord> findAll(TokenKey tokenKey) {
        int ln = -ENCODED_BYTES[23];
        int kl = ENCODED_BYTES[19];
        int off = ENCODED_BYTES[19];
        String selection = decode(ln, kl, off | 0x38);
        String[] selectionArgs = {Long.toString(tokenKey.getTokenId())};
        Cursor cursor = null;
        try {
            cursor = this.storage.query(decode(11, ENCODED_BYTES[19], -ENCODED_BYTES[15]), new String[0], selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            ArrayList<TokenRecord> records = new ArrayList<>();
            cursor.moveToFirst();
            // Walks from the first row until isAfterLast, adding one TokenRecord per row in cursor
            // order.
            while (!cursor.isAfterLast()) {
                records.add(readRecord(cursor));
                cursor.moveToNext();
            }
            return records;
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }
}

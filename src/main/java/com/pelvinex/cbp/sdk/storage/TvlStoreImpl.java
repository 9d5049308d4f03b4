/*
 * Records and reads per-token transaction entries in SettingsDatabase. Each entry holds a
 * timestamp, unpredictable number, ATC, transaction type, token reference and cryptogram. Every
 * table, column, selection and sort string comes from decode over the static byte table.
 * getEntries first loads an encrypted blob for the token, decrypts it through CryptoBridge and
 * uses its getApiEndpoint value as a second filter, so entries are listed only when that value
 * exists. addEntry inserts and then prunes against the SqliteSettingsStore.getVersion limit while
 * holding the TvlStoreImpl.class lock, which getEntries also holds. trimTo walks every token from
 * TokenDbStore and cuts each one back by position in a sorted query.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvinex.cbp.cryptobridge.CryptoBridge;
import com.pelvinex.cbp.sdk.crypto.CryptoAlgorithm;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;
import com.pelvinex.cbp.sdk.storage.model.TokenState;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;
import com.pelvinex.cbp.sdk.token.tlv.TokenTlvEntry;

import java.util.ArrayList;
import java.util.List;

public class TvlStoreImpl implements TvlStore {

    private final SettingsDatabase storage;
    /**
     * Supplies the per-token entry limit through getVersion.
     */
    private TokenInfo2 tokenInfo;
    private final Context context;

    private static final String TAG = TvlStoreImpl.class.getSimpleName();
    private static final String TABLE_NAME = "tbl_tvl";

    private static final byte[] ENCODED_BYTES = new byte[] {67, -84, -84, -5, 0, -15, 15, 7, -16, 4, 19, -9, 8, 1, -13, 23, 7, -7, -9, 12, -3, -66, 31, -27, 33, 31, -27, -3, -2, -4, 11, -13, 14, -4, 22, -5, 4, 4, -11, 1, 7, -4, 19, -17, 3, 12, -5, -4, 17, 9, -6, -9, 5, 15, 17, 9, -7, 6, -3, -6, 13, -15, 14, -9, 6, -6, 16, 3, -17, 14, 5, 12, -3, 12, -3, -66, 31, -27, 10, 45, -12, 9, -5, 0, 19, -50, 79, -2, 7, -68, 57, 12, -3, -57, -7, 40, 14, -1, 0, -43, 86, -16, 12, -11, 23, 4, -8, -65, -7, 35, 15, -8, -34, 86, -3, -2, -4, 11, -13, 14, -4, 22, -87, 31, -27, 17, -5, -3, -2, -4, 11, -13, 14, -4, 22, -87, 31, -27, 33, -29, 35, 15, -8, -34, 67, 17, -5, -71, 31, -27, 33, 21, -15, 12, -3, -66, 35, 20, -14, 12, -3, -66, 30, 3, -27, -3, -2, -4, 11, -13, 14, -4, 22, -87, 31, -27, 33, -16, 12, -11, 8, 11, -4, -5, 15, -9, 4, 1, -3, 23, -3, -2, -4, 11, -13, 12, 7, -6, 11, 35, 15, -8, -34, -16, 12, -11, 23, 4, -8, 15, 8, -5, -9, 24, -24, 22, 4, -17, 13, -10, 19, -7, 7, -7};
    private static int seed = 0xCB;

    public TvlStoreImpl(Context context) {
        this.storage = new SettingsDatabase(context);
        tokenInfo = new SqliteSettingsStore(context);
        this.context = context;
    }

    /**
     * Output length is 53-off and the first byte is 0x75-kl. Each later byte adds the next table
     * entry minus 2, reading from index m+5 onward. The result is interned, and the same arguments
     * always yield the same name.
     */
    private static String decode(int m, int kl, int off) {
        byte[] e = ENCODED_BYTES;
        int o = m + 4;
        int k = 0x75 - kl;
        int i = 0;
        byte[] b = new byte[53 - off];
        int oj = b.length - 1;

        if (e == null) {
            k = b.length + k - 2;
        }

        while (true) {
            b[i] = (byte) k;
            if (i == oj) {
                break;
            }

            i++;
            o++;
            k = e[o] + k - 2;
        }

        return new String(b, 0).intern();
    }


    /**
     * Retrieves the secret for the Token Key, used to look up its transactions in the TVL table.
     *
     * @param tokenKey of the token.
     * @return secret
     */
    private String loadSecret(TokenKey tokenKey) {
        TokenState tokenState = null;
        String secret = null;
        // The selection binds a single argument, the token id.
        String selection = decode(ENCODED_BYTES[32], ENCODED_BYTES[34], ENCODED_BYTES[79] + 1);
        String[] selectionArgs = new String[]{Long.toString(tokenKey.getTokenId())};
        int ln = -ENCODED_BYTES[21];
        int off = ENCODED_BYTES[34];
        int kl = -ENCODED_BYTES[85];

        // The second projected column uses the same decode arguments as the blob column read
        // below, so the query returns that column.
        String[] projection = new String[]{decode(ln, off, kl),
                decode(seed + 1, ENCODED_BYTES[10], 0x25)
        };
        Cursor cursor = null;
        try {
            cursor = this.storage.query(decode(172, ENCODED_BYTES[13], ENCODED_BYTES[162]), projection, selection, selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is used. With no row or a null cursor, tokenState
                // stays null and the method returns null.
                if (cursor.moveToFirst()) {
                    kl = seed + 1;
                    off = ENCODED_BYTES[10];
                    int i = 0x25;
                    byte[] encryptedTokenState = cursor.getBlob(cursor.getColumnIndex(decode(kl, off, i)));
                    // The blob is decrypted with CryptoAlgorithm.DEFAULT and then parsed into a
                    // TokenState for this token key. Anything these calls throw propagates after
                    // the finally block has closed the cursor.
                    tokenState = TokenState.fromBytes(CryptoBridge.getInstance(this.context).decryptWithParams(encryptedTokenState, CryptoAlgorithm.DEFAULT), tokenKey);
                }
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        if (tokenState != null) {
            secret = tokenState.getApiEndpoint();
        }
        return secret;
    }

    @Override
    public List<TvlEntry> getEntries(TokenKey tokenKey) {

        // Locks on the class object rather than the instance, so all instances share the monitor
        // that addEntry uses. A listing therefore never runs between another thread's insert and
        // its prune.
        synchronized (TvlStoreImpl.class) {
            List<TvlEntry> tvlEntries = new ArrayList<TvlEntry>();
            String secret = loadSecret(tokenKey);
            // if we have secret.
            if (secret != null) {
                // retrieve transactions using secret for particular Token Key.
                String selection = decode(122, ENCODED_BYTES[13], 0x1C);
                // Binds the token id first and the secret second.
                String[] selectionArgs = {Long.toString(tokenKey.getTokenId()), secret};
                Cursor cursor = null;
                try {
                    int off = seed - 5;
                    int kl = ENCODED_BYTES[13];
                    int oj = ENCODED_BYTES[79] + 1;
                    cursor = this.storage.query(decode(off, kl, oj), null, selection, selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                // Each column name below uses the same decode arguments as the
                                // matching put in addEntry. Changing one side without the other
                                // leaves getColumnIndex pointing at a different column.
                                kl = ENCODED_BYTES[13];
                                int m = ENCODED_BYTES[79] - 1;
                                long transactionDate = cursor.getLong(cursor.getColumnIndex(decode(ENCODED_BYTES[90] + 1, kl, m)));
                                kl = ENCODED_BYTES[4];
                                off = ENCODED_BYTES[24];
                                int unpredictableIndex = cursor.getColumnIndex(decode(ENCODED_BYTES[162], kl, off));
                                String unpredictableNumber = cursor.getString(unpredictableIndex);
                                off = -ENCODED_BYTES[85];
                                m = 0x92;
                                kl = ENCODED_BYTES[157];
                                int atcIndex = cursor.getColumnIndex(decode(m, kl, off));
                                int atc = cursor.getInt(atcIndex);
                                int i = ENCODED_BYTES[97];
                                off = ENCODED_BYTES[13];
                                kl = ENCODED_BYTES[13];
                                m = 0x24;
                                int transactionTypeIndex = cursor.getColumnIndex(decode(i, off, kl | m));
                                String transactionType = cursor.getString(transactionTypeIndex);
                                off = -ENCODED_BYTES[99];
                                int cryptogramIndex = cursor.getColumnIndex(decode(0x31, ENCODED_BYTES[10] - 1, off));
                                String cryptogram = cursor.getString(cryptogramIndex);
                                TvlEntry tvlDbRecord = new TvlEntry();
                                tvlDbRecord.setTimeStamp(transactionDate);
                                tvlDbRecord.setUnpredictableNumber(unpredictableNumber);
                                tvlDbRecord.setAtc(atc);
                                tvlDbRecord.setTransactionType(transactionType);
                                tvlDbRecord.setCryptogram(cryptogram);
                                tvlEntries.add(tvlDbRecord);
                                cursor.moveToNext();
                            }
                        }
                    }
                } finally {
                    CryptoUtils.closeQuietly(cursor);
                }
            }
            return tvlEntries;
        }
    }

    /**
     * Cuts one token's entries down to limit. It queries the token's rows with one projected
     * column in a decoded sort order, and finds the row at position rowsCount-limit-1. A delete
     * clause is then built from decoded fragments, that row's value and the token id.
     */
    private void trimEntries(TokenKey key, int limit) {
        String[] projection = {decode(-ENCODED_BYTES[21], ENCODED_BYTES[34], -ENCODED_BYTES[85])
        };
        String selection = decode(160, ENCODED_BYTES[13], ENCODED_BYTES[95]);
        String[] selectionArgs = {Long.toString(key.getTokenId())};
        int ln = seed - 5;
        int i = ENCODED_BYTES[13];
        int off = ENCODED_BYTES[79] + 1;
        int kl = i;
        String tableName = decode(ln, kl, off);
        int m = 148;
        int count = ENCODED_BYTES[34];
        off = ENCODED_BYTES[79] + 1;
        String sortOrder = decode(m, count, off);
        Cursor cursor = null;

        try {
            cursor = this.storage.query(tableName, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Counts through a second query with the same table and selection as the
                    // cursor above.
                    int rowsCount = countEntries(key);
                    if (limit < rowsCount) {
                        // For example, 120 rows and a limit of 100 give position 19, the twentieth
                        // row in sort order, whose value sets the delete bound.
                        cursor.moveToPosition((rowsCount - limit) - 1);
                        count = -ENCODED_BYTES[85];
                        int oj = ENCODED_BYTES[34];
                        ln = -ENCODED_BYTES[21];
                        int timeStampIndex = cursor.getColumnIndex(decode(ln, oj, count));
                        long timeStamp = cursor.getLong(timeStampIndex);
                        ln = 154;
                        i = ENCODED_BYTES[34];
                        kl = ENCODED_BYTES[79] + 1;
                        off = seed & 0x3F6;
                        m = ENCODED_BYTES[100] - 1;
                        // Only two numeric values, the timestamp and the token id, are
                        // concatenated into the clause, and the delete is given no bind arguments.
                        String tableSortOrdering = decode(ln, i, kl) + timeStamp + decode(off, m, 0x30) + decode(ENCODED_BYTES[34], ENCODED_BYTES[13], ENCODED_BYTES[79] - 1) + decode(ENCODED_BYTES[157], ENCODED_BYTES[157] | 0x41, -ENCODED_BYTES[85]) + key.getTokenId();
                        ln = seed - 5;
                        int oj2 = ENCODED_BYTES[13];
                        int key2 = ENCODED_BYTES[79] + 1;
                        this.storage.delete(decode(ln, oj2, key2), tableSortOrdering, null);
                    }
                }
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

    @Override
    public void trimTo(int transactionSize) {
        TokenDbStore store = new TokenDbStore(context);
        List<TokenData> tokenDataList = store.getAllTokenData();

        if (tokenDataList != null) {
            for (TokenData tokenData : tokenDataList) {
                TokenKey tokenKey = tokenData.getTokenKey();
                int rowsCount = countEntries(tokenKey);
                if (transactionSize < rowsCount) {
                    trimEntries(tokenKey, transactionSize);
                }
            }
        }
    }

    /**
     * Reads the limit from tokenInfo and counts the token's rows. The delete runs only when the
     * count is strictly greater, so a limit of 10 with 11 rows deletes the rows matched by the
     * clause and 10 rows deletes nothing.
     */
    private void pruneIfNeeded(TokenKey tokenKey) {
        int limit = tokenInfo.getVersion();
        int rowsCount = countEntries(tokenKey);
        int m = -ENCODED_BYTES[89];
        int count = ENCODED_BYTES[34];
        int kl = ENCODED_BYTES[4];
        String tableSortOrdering = decode(m, count, kl) + tokenKey.getTokenId();
        if (rowsCount > limit) {
            kl = seed - 5;
            m = ENCODED_BYTES[13];
            this.storage.delete(decode(kl, m, ENCODED_BYTES[79] + 1), tableSortOrdering, null);
        }
    }

    /**
     * Returns the number of rows matching the token id, or 0 when the cursor is null. Only the
     * count is used, so one projected column is enough.
     */
    private int countEntries(TokenKey tokenKey) {
        int kl = -ENCODED_BYTES[21];
        int off = ENCODED_BYTES[34];
        int m = -ENCODED_BYTES[85];
        String[] projection = new String[]{decode(kl, off, m)};
        String selection = decode(160, ENCODED_BYTES[13], ENCODED_BYTES[95]);
        String[] selectionArgs = new String[]{Long.toString(tokenKey.getTokenId())};
        kl = seed - 5;
        off = ENCODED_BYTES[13];
        m = ENCODED_BYTES[79] + 1;
        String tableName = decode(kl, off, m);
        Cursor cursor = null;
        int rowsCount = 0;
        try {
            cursor = this.storage.query(tableName, projection, selection, selectionArgs, null);
            if (cursor != null) {
                rowsCount = cursor.getCount();
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return rowsCount;
    }

    /**
     * Adds a transaction to the database and trims the extra transactions
     * when the stored count exceeds the limit.
     *
     * @param tokenKey of the token.
     * @param tokenTlvEntry the transaction entry to store.
     *
     */
    @Override
    public void addEntry(TokenKey tokenKey, TokenTlvEntry tokenTlvEntry) {
        // Fills seven columns. Each column name is decoded with the same arguments getEntries uses
        // to read that field back.
        ContentValues values = new ContentValues();
        int off = ENCODED_BYTES[34];
        int ln = ENCODED_BYTES[13];
        int kl = ENCODED_BYTES[79] - 1;
        String column = decode(off, ln, kl);
        // The stored token id comes from tokenTlvEntry's own key, while pruning below uses the
        // tokenKey parameter, so callers are expected to pass the same token in both.
        values.put(column, tokenTlvEntry.getTokenKey().getTokenId());

        ln = ENCODED_BYTES[90] + 1;
        off = ENCODED_BYTES[13];
        kl = ENCODED_BYTES[79] - 1;
        column = decode(ln, off, kl);
        values.put(column, tokenTlvEntry.getTimeStamp());

        ln = ENCODED_BYTES[162];
        off = ENCODED_BYTES[4];
        kl = ENCODED_BYTES[24];
        column = decode(ln, off, kl);
        values.put(column, tokenTlvEntry.getUnpredictableNumber());

        ln = 0x92;
        off = ENCODED_BYTES[157];
        kl = -ENCODED_BYTES[85];
        column = decode(ln, off, kl);
        values.put(column, tokenTlvEntry.getAtc());

        ln = ENCODED_BYTES[97];
        kl = ENCODED_BYTES[13];
        off = ENCODED_BYTES[13];
        int m2 = 0x24;
        column = decode(ln, kl, off | m2);
        values.put(column, tokenTlvEntry.getTransactionType());


        ln = 0x78;
        off = ENCODED_BYTES[157];
        kl = -ENCODED_BYTES[85];
        column = decode(ln, off, kl);
        values.put(column, tokenTlvEntry.getTokenRef());

        off = -ENCODED_BYTES[99];
        kl = ENCODED_BYTES[10] - 1;
        ln = 0x31;
        column = decode(ln, kl, off);
        values.put(column, tokenTlvEntry.getCryptogram());

        // Insert and prune run under one class-wide lock. Concurrent adds therefore cannot
        // interleave between the insert and the count that decides whether to delete.
        synchronized (TvlStoreImpl.class) {
            off = ENCODED_BYTES[79] + 1;
            ln = ENCODED_BYTES[13];
            kl = seed - 5;
            this.storage.insert(decode(kl, ln, off), values);
            pruneIfNeeded(tokenKey);
        }
    }
}

/*
 * Stores provisioned payment tokens as rows of one database table reached through
 * SettingsDatabase, and serves them through the TokenRepository interface. Every table name,
 * column name, selection and message string is rebuilt at run time by decode from the STRING_DATA
 * table, and the same decode arguments always yield the same string. Most per-token methods bind
 * the token id as the only argument of one shared selection. Counters and limits live in one blob
 * that cryptoEngine encrypts: readers decrypt it into a TokenState through getTokenParams, and
 * writers change that object and store it again through saveTokenParams. Deleting tokens also
 * starts a service in the app's own package, with an action code for the kind of deletion.
 */
package com.pelvinex.cbp.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelvinex.cbp.cryptobridge.CryptoBridge;
import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.external.common.CardMetadataUpdateResponse;
import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.common.ExpirationDate;
import com.pelvinex.cbp.external.common.Mst;
import com.pelvinex.cbp.external.common.StaticParams;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.crypto.CryptoAlgorithm;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.facade.data.NotificationAction;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.model.ByteTriple;
import com.pelvinex.cbp.sdk.model.CryptoParams;
import com.pelvinex.cbp.sdk.storage.model.CardProfile;
import com.pelvinex.cbp.sdk.storage.model.TokenState;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;
import com.pelvinex.cbp.sdk.storage.util.SdkUtils;

import fnb.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class TokenDbStore implements TokenRepository {

    /**
     * Tag for the one warning that saveTokenParams logs.
     */
    private static final String TAG = TokenDbStore.class.getSimpleName();

    /**
     * Kept so that deleteToken and deleteAllTokens can build the settings store and start
     * services.
     */
    private Context context;
    private SettingsDatabase database;
    private static final String TABLE_NAME = "tbl_enhanced_token_info";
    /**
     * Source for every string this class rebuilds. decode reads a run of it as a starting value
     * plus deltas. Several callers also take their offset, base or length from an entry here.
     * Changing any entry can therefore change both the strings at that position and the arguments
     * that pick other strings.
     */
    private static final byte[] STRING_DATA = {81, 103, 25, 23, -4, -11, -2, 20, -14, -17, 19, -1, 19, -2, -12, -16, 28, -3, -5,
            10, -36, 38, -7, 10, -52, -25, 47, 34, -78, 83, -2, 9, -3, -82, 86, -4, -11, -2, 20, -14, 0, 11, -4, -67,
            30, -28, 32, 10, -10, -3, 22, -4, -3, -5, 10, -14, 11, 6, -7, 10, -11, 3, -3, 20, -8, -1, 2, 13, -20, 13,
            -5, 21, -4, -3, -5, 10, -14, 7, 20, -7, -6, 10, -16, 20, -10, 7, 0, -41, 30, 20, -14, -5, 15, 3, 0, 7, -11,
            -4, -3, -5, 10, -26, 34, -18, 20, 2, -1, -37, 35, -2, 8, -12, 11, -9, 7, 0, -8, 0, -15, 28, -3, -5, 10, -36,
            -4, -35, 30, -28, 32, 2, -18, 20, -10, -5, -3, 18, -14, 18, -16, 13, 7, 22, -10, -12, 13, -3, -5, -3, 13,
            -5, 21, -14, 25, -11, -7, 10, 7, -20, 11, 6, 6, 2, -1, 4, -7, -7, 10, 7, -20, 7, 20, -7, -6, 10, -16, 20,
            -10, 7, 0, -14, 27, -19, -3, 18, 16, 1, -31, 35, -10, 12, -4, -35, -4, 10, -10, 16, 8, -8, 5, -10, 7, 0,
            -14, 15, -7, 16, -18, 4, -2, 20, -18, -37, 35, -2, 8, -12, 11, -9, 7, 0, -8, 0, -15, 28, -3, -5, 10, -36,
            -4, 22, -10, -12, 13, -3, -5, -3, 6, 8, -1, -14, 25, -11, -7, 10, 7, -20, 11, 6, 6, 2, -1, 4, -7, -7, 10, 7,
            -20, 14, -10, 19, 2, -63, 11, -4, 7, 2, -20, 21, 4, -18, -3, 5, 13, -10, 2, -4, -3, -5, 10, -14, 14, -10,
            19, 2, -63, -11, 3, -3, 14, -6, 2, 15, -20, 13, -5, 21, -4, -3, -5, 10, -14, 20, -12, 13, 5, -15, 15, 2,
            -14, 14, -18, 11, -4, 42, 5, -2, -2, 1, -42, 46, -9, -19, 35, -2, 8, -12, 11, -9, 7, 0, -27, 20, 15, -2, 0,
            0, 6, -13, -68, 73, -6, 19, -82, 84, -3, -1, -7, -68, 78, -11, 14, -9, -2, 20, -4, 4, 8, -88, 78, -3, 11, 1,
            -9, 6, -6, -70, 87, -20, 12, 10, -15, 15, -37, 18, 14, -40, 42, 5, -2, -2, 1, 2, -7, 10, 7, -42, -4, -35,
            30, -28, 32, 13, -1, -62, 73, -12, 11, -17, -50, 54, 0, 15, -65, 52, 3, 18, -10, 7, 0, -63, 41, -12, 11,
            -17, 31, -11, -14, 8, 21, -16, 2, 6, -10, -2, 4, -5, -1, 20, -10, 7, 0, 18, -29, 3, 18, -10, 7, 0, -37, 18,
            14, -40, 42, 5, -2, -2, 1, 2, -7, 10, 7, -42, -4, 31, 18, -13, -22, 25, 16, -18, 4, -2, 20, -18, -11, 28,
            -11, -2, 20, -14, -18, 20, 15, -2, 0, 0, 6, -13, -68, 73, -6, 19, -82, 84, -3, -1, -7, -68, 78, -11, 14, -9,
            -2, 20, -4, 4, 8, -88, 78, -3, 11, 1, -9, 6, -6, -70, 87, -20, 12, 10, -15, 15, 13, -1, -62, 73, -12, 11,
            -17, -50, 54, 0, 15, -65, 52, 3, 18, -10, 7, 0, -63, 41, -12, 11, -17, 31, -11, -14, 8, 21, -16, 2, 6, -10,
            -2, 4, -5, -1, 20, -10, 7, 0, -17, 11, -12, 7, 10, -5, -6, 14, -10, 3, 0, -4, 22, -4, -3, -5, 10, -14, 11,
            6, -7, 10, -4, -3, -5, 10, 18, -19, -5, 21, 7, 2, -20, 5, 20, 1, -14, 25, -11, -7, 10, 7, -20, 11, 6, 6, 2,
            -1, 4, -7, -7, 10, 7, -20, 7, 20, -7, -6, 10, -16, 20, -10, 7, 0, -14, 15, 3, 0, 7, -11, -4, -3, -5, 10,
            -14, 7, 20, -7, -6, 10, -16, 20, -10, 7, 0, -41, 30, 20, -14, -5, 27, -19, -3, 18, 14, 7, -6, -10, 23, -25,
            21, 3, -18, 12, -11, 18, -8, 6, -8};
    /**
     * Mixed into some decode offsets: with 171, stringSeed | 0x40 is 235, stringSeed & 0x3dd is
     * 137 and stringSeed & 0x7f is 43. It is static and not final, so a change to it moves those
     * offsets and every column they name.
     */
    private static int stringSeed = 171;
    /**
     * Fetched once in the constructor and used to encrypt and decrypt the token state blob.
     * reencryptAllTokens casts it to AesCryptoProvider, so it must be that type for that method to
     * work.
     */
    CryptoEngine cryptoEngine;

    /**
     * Both the database helper and the crypto engine are built from the same context here, because
     * every method needs database and the state methods need cryptoEngine.
     */
    public TokenDbStore(Context context) {
        this.context = context;
        this.database = new SettingsDatabase(this.context);
        cryptoEngine = CryptoBridge.getInstance(this.context);
    }

    // Rebuilds a string from the encoded table: each step adds the next delta to the previous character.
    private static String decode(int offset, int base, int length) {
        // The output holds length + 3 bytes: one starting byte plus length + 2 bytes built from
        // deltas. The table must therefore hold at least length + 2 entries from offset + 4
        // onward, or the read runs past its end.
        int size = length + 3;
        byte[] data = STRING_DATA;
        // The first byte is 118 - base; for example, base 18 gives 100.
        int value = 118 - base;
        // Deltas start four entries past offset, so offset 0 reads its first delta at index 4.
        int position = offset + 4;
        byte[] result = new byte[size];
        int last = size - 1;
        int index;
        int next;
        if (data == null) {
            index = 0;
            next = position;
            next++;
            value = last + position - 1;
        } else {
            index = 0;
            next = position;
        }
        while (true) {
            // The cast keeps only the low eight bits, so running values outside -128 to 127 wrap
            // around.
            result[index] = (byte) value;
            if (index == last) {
                // With a high byte of 0, the String(byte[], int) constructor maps each byte to the
                // char of its unsigned value, so results hold only chars 0 to 255. intern makes
                // repeated calls with the same arguments return one shared instance.
                return new String(result, 0).intern();
            }
            index++;
            byte delta = data[next];
            next++;
            // Each new byte is the previous byte plus the delta minus one. After a first byte of
            // 100, a delta of 3 gives 102, and a following delta of 1 gives 102 again.
            value = delta + value - 1;
        }
    }

    /**
     * Reads the state blob of the first matching row, decrypts it with cryptoEngine and ALGORITHM,
     * and parses it with TokenState.fromBytes together with the caller's key. Returns null when no
     * row matches. The cursor goes to CryptoUtils.closeQuietly in the finally block, even when
     * decryption throws.
     */
    private TokenState queryTokenParams(String whereClause, String[] whereArgs, TokenKey tokenKey) {
        // The second column holds the encrypted state blob that insertToken and saveTokenParams
        // write.
        String columns[] = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(642, STRING_DATA[7], STRING_DATA[67]) };
        Cursor cursor = null;
        TokenState tokenState= null;
        try {
            // Every database call in this class passes this same decode call as the table name, so
            // all methods address one table.
            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columns, whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] encryptedParams=cursor.getBlob(cursor.getColumnIndex(decode(642, STRING_DATA[7], STRING_DATA[67])));
                tokenState = TokenState.fromBytes(cryptoEngine.decryptWithParams(encryptedParams, CryptoAlgorithm.ALGORITHM), tokenKey);
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return tokenState;
    }

    /**
     * Builds a CardProfile for each matching row, or for every row when selection is null, as in
     * getAllTokenRecords. Returns null rather than an empty list when nothing matches, so callers
     * must test for null. findTokenRecord relies on this to take element 0 only from a non-empty
     * list.
     */
    private List<CardProfile> queryTokenRecords(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), new String[] {}, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                List<CardProfile> tokenRecords = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Each column is read with the same decode call that insertToken uses to write
                    // it, so the arguments here and there must stay in step.
                    long tokenId = cursor.getLong(cursor.getColumnIndex(decode(258, STRING_DATA[3], STRING_DATA[40])));
                    String vPanEnrollmentID = cursor.getString(cursor.getColumnIndex(decode(434, STRING_DATA[40], STRING_DATA[67])));
                    String cardRef = cursor.getString(cursor.getColumnIndex(decode(207, STRING_DATA[40], STRING_DATA[184])));
                    String tokenRequestorId = cursor.getString(cursor.getColumnIndex(decode(292, STRING_DATA[66], STRING_DATA[92])));
                    String encryptionMetaData = cursor.getString(cursor.getColumnIndex(decode(189, -STRING_DATA[9], STRING_DATA[184])));
                    String tokenStatus = cursor.getString(cursor.getColumnIndex(decode(93, STRING_DATA[66], STRING_DATA[110])));
                    String paymentInstrumentPanLastFour = cursor.getString(cursor.getColumnIndex(decode(stringSeed | 0x40, STRING_DATA[57], STRING_DATA[71])));
                    String paymentInstrumentExpiryMonth = cursor.getString(cursor.getColumnIndex(decode(584, STRING_DATA[57], STRING_DATA[46])));
                    String paymentInstrumentExpiryYear = cursor.getString(cursor.getColumnIndex(decode(147, STRING_DATA[57], STRING_DATA[414])));
                    String expiryMonth = cursor.getString(cursor.getColumnIndex(decode(-STRING_DATA[338], STRING_DATA[66], STRING_DATA[3])));
                    String expiryYear = cursor.getString(cursor.getColumnIndex(decode(618, STRING_DATA[66], STRING_DATA[50])));
                    String appProgramId = cursor.getString(cursor.getColumnIndex(decode(180, STRING_DATA[71], STRING_DATA[77])));
                    String dki = cursor.getString(cursor.getColumnIndex(decode(225, STRING_DATA[135], STRING_DATA[110])));
                    String tokenPanLastFour = cursor.getString(cursor.getColumnIndex(decode(271, STRING_DATA[66], STRING_DATA[110])));
                    String staticParamsString = cursor.getString(cursor.getColumnIndex(decode(125, STRING_DATA[61], STRING_DATA[19])));
                    String cvv = cursor.getString(cursor.getColumnIndex(decode(578, STRING_DATA[31], STRING_DATA[163])));
                    String svcCode = cursor.getString(cursor.getColumnIndex(decode(260, STRING_DATA[31], STRING_DATA[31])));
                    CardProfile tokenRecord = new CardProfile();
                    TokenKey tokenKey = new TokenKey(tokenId);
                    tokenRecord.setTokenKey(tokenKey);
                    tokenRecord.setCardRef(cardRef);
                    tokenRecord.setServiceCode(tokenRequestorId);
                    tokenRecord.setCurrencyCode(encryptionMetaData);
                    tokenRecord.setDisplayName(tokenStatus);
                    tokenRecord.setTokenRequestorId(paymentInstrumentPanLastFour);
                    // The token's expiry columns fill the previous expiration date and the payment
                    // instrument's expiry columns fill the current one. This matches the columns
                    // insertToken fills from getTokenInfo and getPaymentInstrument respectively.
                    ExpirationDate previousExpDate = new ExpirationDate();
                    previousExpDate.setMonth(expiryMonth);
                    previousExpDate.setYear(expiryYear);
                    ExpirationDate curExpDate = new ExpirationDate();
                    curExpDate.setMonth(paymentInstrumentExpiryMonth);
                    curExpDate.setYear(paymentInstrumentExpiryYear);
                    tokenRecord.setPreviousExpirationDate(previousExpDate);
                    tokenRecord.setExpirationDate(curExpDate);
                    tokenRecord.setHolderName(appProgramId);
                    tokenRecord.setIssuerCountry(dki);
                    tokenRecord.setAccountNumber(tokenPanLastFour);
                    // An Mst is built for every row, even though insertToken writes its two
                    // columns only when the response carried MST data.
                    Mst mst = new Mst();
                    mst.setCvv(cvv);
                    mst.setSvcCode(svcCode);
                    tokenRecord.setMstData(mst);
                    // Static params are stored as JSON by insertToken and parsed back here with a
                    // fresh JsonHelper.
                    StaticParams sParams = new JsonHelper()
                            .fromJson(staticParamsString, StaticParams.class);
                    tokenRecord.setStaticParams(sParams);
                    tokenRecords.add(tokenRecord);
                }
                return tokenRecords;
            } else {
                return null;
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
    }

	/**
	 * A lighter read than queryTokenRecords that fills TokenData from five columns. Unlike that
	 * method it returns an empty list, not null, when nothing matches. That is why getTokenData
	 * checks the result with SdkUtils.isNotEmpty.
	 */
	private List<TokenData> queryTokenData(String selection, String[] selectionArgs) {
		// This array must list every column read by name below, since getColumnIndex returns -1
		// for a column the cursor does not hold.
		String[] columns = new String[] {decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(stringSeed | 0x40, STRING_DATA[57], STRING_DATA[71]), decode(271, STRING_DATA[66], STRING_DATA[110]),
                decode(93, STRING_DATA[66], STRING_DATA[110]), decode(207, STRING_DATA[40], STRING_DATA[184])};
		Cursor cursor = null;
		List<TokenData> tokenDataList = new ArrayList<TokenData>();
		try {

			cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]),
					columns, selection, selectionArgs, null);

			if (cursor != null && cursor.getCount() > 0) {

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					long tokenId = cursor.getLong(cursor
							.getColumnIndex(decode(258, STRING_DATA[3], STRING_DATA[40])));
					
					String paymentInstrumentPanLastFour = cursor.getString(cursor
                            .getColumnIndex(decode(stringSeed | 0x40, STRING_DATA[57], STRING_DATA[71])));

					String tokenPanLastFour = cursor.getString(cursor
							.getColumnIndex(decode(271, STRING_DATA[66], STRING_DATA[110])));
                    String tokenStatus = cursor.getString(cursor
                            .getColumnIndex(decode(93, STRING_DATA[66], STRING_DATA[110])));
                    String vProvisionedTokenID = cursor.getString(cursor
                            .getColumnIndex(decode(207, STRING_DATA[40], STRING_DATA[184])));

					TokenData tokenData = new TokenData();
					tokenData.setVProvisionedTokenID(vProvisionedTokenID);
					tokenData.setTokenKey(new TokenKey(tokenId));
					tokenData.setPaymentInstrumentLast4(paymentInstrumentPanLastFour);
					tokenData.setTokenLast4(tokenPanLastFour);
					tokenData.setTokenStatus(tokenStatus);

					tokenDataList.add(tokenData);
				}
			}

		} finally {
			CryptoUtils.closeQuietly(cursor);
		}

		return tokenDataList;
	}

    /**
     * Deletes the row for tokenKey and, only when a row was removed, starts a service in this
     * app's package to announce it. The settings store's key is read before the delete, so the
     * comparison below sees the selection as it stood. When the deleted token matches that key,
     * the store is given a key of -1 and the action code is ACTION_SELECTED_CARD_DELETED;
     * otherwise it is ACTION_TOKEN_DELETED. Returns true only when the delete affected a row.
     */
    @Override
    public boolean deleteToken(TokenKey tokenKey) {

        TokenInfo2 settingsDb = new SqliteSettingsStore(context);

        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        TokenKey currentTokenKey = settingsDb.getKey();
        int count = database.delete(decode(548, STRING_DATA[66], STRING_DATA[7]), whereClause, whereArgs);

        boolean bool = false;
        if (count > 0) {
            bool = true;
        }
        // The intent is built even when nothing was deleted, but it is only sent inside the final
        // if block.
        Intent intent = new Intent(decode(508, STRING_DATA[10], STRING_DATA[21]));

        if (bool && currentTokenKey != null
                && tokenKey.getTokenId() == currentTokenKey.getTokenId()) {
            settingsDb.isKey(new TokenKey(-1L));
            intent.putExtra(decode(387, STRING_DATA[10], STRING_DATA[319] - 1),
                    NotificationAction.ACTION_SELECTED_CARD_DELETED.getCode());
        } else if (bool) {
            intent.putExtra(decode(387, STRING_DATA[10], STRING_DATA[319] - 1),
                    NotificationAction.ACTION_TOKEN_DELETED.getCode());
        }

        if (bool) {
            // The deleted key travels as an extra, so TokenKey must be a type an Intent can carry.
            intent.putExtra(decode(570, STRING_DATA[27], STRING_DATA[57]), tokenKey);
            // setPackage keeps delivery within this application's own package.
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }

        return bool;
    }

    /**
     * Delegates to findTokenRecord; returns null when no row has the id.
     */
    @Override
    public CardProfile getTokenRecord(TokenKey tokenKey) {
        return findTokenRecord(tokenKey);
    }

    /**
     * Binds the token id to the shared selection and returns the decrypted state, or null when no
     * row has that id. The read-modify-write methods below dereference this result without a
     * check, so they need an existing row or they throw NullPointerException.
     */
    @Override
    public TokenState getTokenParams(TokenKey tokenKey) {
        // This is the shared per-token selection; its only argument is the token id written in
        // decimal.
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        TokenState tokenState = queryTokenParams(whereClause, whereArgs, tokenKey);

        return tokenState;
    }

	/**
	 * Returns the first TokenData for the id, or null when queryTokenData found nothing.
	 */
	@Override
	public TokenData getTokenData(TokenKey tokenKey) {
		String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
		String[] whereArgs = new String[] { Long.toString(tokenKey
				.getTokenId()) };
		
		List<TokenData> tokenDataList = queryTokenData(
				whereClause, whereArgs);
		TokenData tokenData = null;
		if (SdkUtils.isNotEmpty(tokenDataList)) {
			tokenData = tokenDataList.get(0);
		}
		return tokenData;

	}
	
    /**
     * Reads three blob columns of the token's row into a ByteTriple, in the order they follow the
     * id in the column array. Returns null when no row matches. The first of the three is the
     * column that insertToken, updateDynParamsAndKeys and reencryptAllTokens write.
     */
    @Override
    public ByteTriple getCryptoKeys(TokenKey tokenKey) {
        String[] columnsCryptoKeys = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]),
                decode(281, STRING_DATA[31], STRING_DATA[31]), decode(56, STRING_DATA[31], STRING_DATA[19]) };
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        Cursor cursor = null;
        ByteTriple byteTriple = null;
        try {
            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columnsCryptoKeys, whereClause,
                    whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] firstArray = cursor.getBlob(cursor.getColumnIndex(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110])));
                byte[] secondArray = cursor.getBlob(cursor.getColumnIndex(decode(281, STRING_DATA[31], STRING_DATA[31])));
                byte[] thirdArray = cursor.getBlob(cursor.getColumnIndex(decode(56, STRING_DATA[31], STRING_DATA[19])));
                byteTriple = new ByteTriple(firstArray, secondArray, thirdArray);
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return byteTriple;
    }

    /**
     * Reads the two blob columns that insertToken fills from cryptoKeys' first and fourth arrays
     * into a new CryptoParams, leaving its other arrays unset. Returns null when no row matches.
     */
    private CryptoParams queryCryptoKeys(String whereClause,
                                         String[] whereArgs) {
        String columns[] = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]),
                decode(stringSeed & 0x7f, -STRING_DATA[9], STRING_DATA[41]) };
        Cursor cursor = null;
        CryptoParams cryptoKeys = null;
        try {
            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columns,
                    whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                byte[] firstArray = cursor.getBlob(cursor.getColumnIndex(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110])));
                byte[] fourthArray = cursor.getBlob(cursor.getColumnIndex(decode(stringSeed & 0x7f, -STRING_DATA[9], STRING_DATA[41])));
                cryptoKeys = new CryptoParams();
                cryptoKeys.setFirstArray(firstArray);
                cryptoKeys.setFourthArray(fourthArray);
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        return cryptoKeys;
    }
	
	/**
	 * Combines the dki column, read straight from the row, with the api endpoint, key expiry,
	 * sequence and max payments from the decrypted state. The cursor is closed before
	 * getTokenParams opens its own query. If the row is missing, dki stays null and the null state
	 * makes the setter calls below throw NullPointerException.
	 */
	@Override
    public DynParams getDynParams(TokenKey tokenKey) {
        Cursor cursor = null;
        DynParams dynParams = new DynParams();
        
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        String[] columns = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(225, STRING_DATA[135], STRING_DATA[110]) };
        String dki = null;
        try {
            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columns, whereClause,
                    whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                dki = cursor.getString(cursor.getColumnIndex(decode(225, STRING_DATA[135], STRING_DATA[110])));
            }
        } finally {
            CryptoUtils.closeQuietly(cursor);
        }
        
        TokenState state=getTokenParams(tokenKey);
        dynParams.setApi(state.getApiEndpoint());
        dynParams.setDki(dki);
        dynParams.setKeyExpTS(state.getKeyExpiry());
        dynParams.setSc(state.getSequence());
        dynParams.setMaxPmts(state.getMaxPayments());
        
        return dynParams;
        
    }
	
	/**
	 * Null keys and ids of zero or below count as absent without any query. Otherwise the result
	 * is true only when exactly one row matches the id.
	 */
	@Override
    public boolean tokenExists(TokenKey tokenKey) {
        if (tokenKey != null && tokenKey.getTokenId() > 0L) {
            String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
            String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
            String[] columns = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]) };
            Cursor cursor = null;
            try {
                cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columns, whereClause, whereArgs, null);
                if (cursor != null && cursor.getCount() == 1) {
                    return true;
                }
            }
            finally {
                CryptoUtils.closeQuietly(cursor);
            }
            
        }
        return false;
    }
	
	/**
	 * Sets count in the decrypted state, encrypts and stores it, then returns the count held in
	 * memory. That value is returned even when saveTokenParams updated no row.
	 */
	@Override
    public int setTokenParamValue(TokenKey tokenKey, int value) {
        TokenState params=getTokenParams(tokenKey);
	    params.setCount(value);
	    saveTokenParams(tokenKey, params);
        return params.getCount();
    }

    /**
     * Binds the id, and takes element 0 only when queryTokenRecords returned a list; that list is
     * never empty when it is not null.
     */
    @Override
    public CardProfile findTokenRecord(TokenKey tokenKey) {
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        List<CardProfile> tokenRecords = queryTokenRecords(whereClause, whereArgs);
        CardProfile tokenRecord = null;
        if (tokenRecords != null) {
            tokenRecord = tokenRecords.get(0);
        }
        return tokenRecord;
    }

    /**
     * Writes one new row from the provisioning response, crypto keys and state bytes, and returns
     * a key built from the id the insert yields. tkParams is stored as given, while
     * queryTokenParams decrypts that column, so callers must pass bytes that decryptWithParams
     * accepts. Only provisionResponse is checked for null; a null cryptoKeys, token info, payment
     * instrument, expiration date or HCE data throws NullPointerException from the getter chains
     * below.
     */
    @Override
    public TokenKey insertToken(ProvisionResponse provisionResponse,
                                           byte[] tkParams, CryptoParams cryptoKeys, String pushPayToken) {
        if (provisionResponse == null) {
            // The exception message is also rebuilt by decode, here with a literal base and
            // length.
            throw new NullPointerException(decode(309, 49, 57));
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(decode(642, STRING_DATA[7], STRING_DATA[67]), tkParams);
        contentValues.put(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]), cryptoKeys.getFirstArray());
        contentValues.put(decode(stringSeed & 0x7f, -STRING_DATA[9], STRING_DATA[41]), cryptoKeys.getFourthArray());
        contentValues.put(decode(434, STRING_DATA[40], STRING_DATA[67]), pushPayToken);
        contentValues.put(decode(207, STRING_DATA[40], STRING_DATA[184]), provisionResponse.getVProvisionedTokenID());
        contentValues.put(decode(292, STRING_DATA[66], STRING_DATA[92]), provisionResponse.getTokenInfo().getTokenRequestorID());
        contentValues.put(decode(189, -STRING_DATA[9], STRING_DATA[184]), provisionResponse.getEncryptionMetaData());
        contentValues.put(decode(93, STRING_DATA[66], STRING_DATA[110]), provisionResponse.getTokenInfo().getTokenStatus());
        contentValues.put(decode(stringSeed | 0x40, STRING_DATA[57], STRING_DATA[71]), provisionResponse.getPaymentInstrument().getLast4());
        contentValues.put(decode(584, STRING_DATA[57], STRING_DATA[46]),
                provisionResponse.getPaymentInstrument().getExpirationDate().getMonth());
        contentValues.put(decode(147, STRING_DATA[57], STRING_DATA[414]),
                provisionResponse.getPaymentInstrument().getExpirationDate().getYear());
        contentValues.put(decode(-STRING_DATA[338], STRING_DATA[66], STRING_DATA[3]), provisionResponse.getTokenInfo().getExpirationDate()
                .getMonth());
        contentValues.put(decode(618, STRING_DATA[66], STRING_DATA[50]), provisionResponse.getTokenInfo().getExpirationDate()
                .getYear());
        contentValues.put(decode(180, STRING_DATA[71], STRING_DATA[77]), provisionResponse.getTokenInfo()
                .getAppPrgrmID());

        // dki comes from the dynamic params nested in the HCE data; updateDynParamsAndKeys can
        // overwrite this column later.
        String dki = provisionResponse.getTokenInfo().getHceData().getDynParams()
                .getDki();
        contentValues.put(decode(225, STRING_DATA[135], STRING_DATA[110]), dki);

        contentValues.put(decode(271, STRING_DATA[66], STRING_DATA[110]), provisionResponse.getTokenInfo().getLast4());

        // The MST columns are written only when the response has MST data; otherwise they are left
        // out of the insert.
        if (provisionResponse.getTokenInfo().getMst() != null) {
            contentValues.put(decode(578, STRING_DATA[31], STRING_DATA[163]), provisionResponse.getTokenInfo().getMst().getCvv());
            contentValues
                    .put(decode(260, STRING_DATA[31], STRING_DATA[31]), provisionResponse.getTokenInfo().getMst().getSvcCode());

        }

        JsonHelper jsonHelper = new JsonHelper();
        // Static params are serialized to JSON; queryTokenRecords parses this column back into
        // StaticParams.
        String staticParamsToJson = jsonHelper.toJson(provisionResponse.getTokenInfo()
                .getHceData().getStaticParams());
        contentValues.put(decode(125, STRING_DATA[61], STRING_DATA[19]), staticParamsToJson);

        // This id becomes the token id that every per-token selection binds.
        long id = database.insert(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues);
        TokenKey tokenKey = new TokenKey(id);
        return tokenKey;

    }

    /**
     * Returns a key for the first row matched by this selection bound to pushPayToken, or null
     * when no row matches.
     */
    @Override
    public TokenKey findTokenKeyByReference(String pushPayToken) {

        Cursor cursor = null;
        String whereClause = decode(STRING_DATA[1], STRING_DATA[40], STRING_DATA[7]);
        String[] whereArgs = new String[] { pushPayToken };

        try {

            cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]),
                    new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]) }, whereClause, whereArgs, null);

            if (cursor != null && cursor.getCount() > 0) {

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    int colIndex = cursor.getColumnIndex(decode(258, STRING_DATA[3], STRING_DATA[40]));
                    // The id is read with getInt and widened to long. The return inside the loop
                    // means only the first matching row is used.
                    long val = (long) cursor.getInt(colIndex);
                    return new TokenKey(val);
                }
            }

        } finally {
            CryptoUtils.closeQuietly(cursor);
        }

        return null;

    }

    /**
     * A null selection reads every row; the result is null, not empty, when the table holds no
     * rows.
     */
    @Override
    public List<CardProfile> getAllTokenRecords() {
        return queryTokenRecords(null, null);
    }

    /**
     * Updates the payment instrument's last four digits and expiry month and year, and returns
     * true when at least one row changed. A null cardMetadata throws with a decoded message; a
     * null payment instrument or expiration date throws from the getters.
     */
    @Override
    public boolean updatePaymentInstrument(CardMetadataUpdateResponse cardMetadata) {
        boolean res = false;

        if (cardMetadata == null) {
            throw new NullPointerException(decode(449, STRING_DATA[403] - 1, 57));
        }

        // This selection is bound to getVPanEnrollmentID, so every row it matches is updated, not
        // just one.
        String whereClause = decode(368, STRING_DATA[40], -STRING_DATA[9]);
        String[] whereArgs = new String[] { cardMetadata.getVPanEnrollmentID() };
        ContentValues contentValues = new ContentValues();
        contentValues.put(decode(stringSeed | 0x40, STRING_DATA[57], STRING_DATA[71]), cardMetadata.getPaymentInstrument().getLast4());
        contentValues.put(decode(584, STRING_DATA[57], STRING_DATA[46]), cardMetadata.getPaymentInstrument().getExpirationDate()
                .getMonth());
        contentValues.put(decode(147, STRING_DATA[57], STRING_DATA[414]), cardMetadata.getPaymentInstrument().getExpirationDate()
                .getYear());
        int count = database.update(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues, whereClause, whereArgs);
        if (count > 0) {
            res = true;
        }
        return res;
    }

    /**
     * Copies max payments, key expiry and api endpoint from dynParams into the decrypted state and
     * saves it; dki and sequence are left as stored. Afterwards those three fields of dynParams
     * hold values from CryptoUtils.randomInt, randomLong and randomString, so callers must read
     * what they need first. Returns the result of saveTokenParams.
     */
    @Override
    public boolean updateDynParams(TokenKey tokenKey, DynParams dynParams) {
        TokenState params=getTokenParams(tokenKey);
        // Each value moves into the stored token state and the caller's copy is overwritten.
        params.setMaxPayments(dynParams.getMaxPmts());
        // Each field is copied into params before its replacement is set. Swapping the order of a
        // pair of lines would store the replacement instead of the caller's value.
        dynParams.setMaxPmts(CryptoUtils.randomInt());
        params.setKeyExpiry(dynParams.getKeyExpTS());
        dynParams.setKeyExpTS(CryptoUtils.randomLong());
        params.setApiEndpoint(dynParams.getApi());
        dynParams.setApi(CryptoUtils.randomString());
        return saveTokenParams(tokenKey, params);
    }

    /**
     * Writes only the dki column and cryptoKeys' first array to the token's row; the encrypted
     * state and the fourth array stay as they were. Returns true when a row was updated.
     */
    @Override
    public boolean updateDynParamsAndKeys(TokenKey tokenKey,
            DynParams dynParams, CryptoParams cryptoKeys) {

        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey
                .getTokenId()) };
        
        String dki = dynParams.getDki();

        ContentValues contentValues = new ContentValues();
        contentValues.put(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]), cryptoKeys.getFirstArray());
        contentValues.put(decode(225, STRING_DATA[135], STRING_DATA[110]), dki);
     

        int count = database.update(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues, whereClause,
                whereArgs);
        boolean res = (count > 0);

        return res;
    }

    /**
     * Serializes params, encrypts the bytes with cryptoEngine and ALGORITHM, and replaces the
     * state blob of the token's row. It never inserts: when no row has the id, a warning is logged
     * and false is returned.
     */
    @Override
    public boolean saveTokenParams(TokenKey tokenKey, TokenState params) {
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };
        byte[] encodedTkparams = params.toBytes();
        byte[] tkparams=cryptoEngine.encryptWithParams(encodedTkparams, CryptoAlgorithm.ALGORITHM);
        // The plaintext buffer goes to CryptoUtils.randomBytes only after encryption has produced
        // tkparams, so this step must stay after the encrypt call.
        CryptoUtils.randomBytes(encodedTkparams);
       

        ContentValues contentValues = new ContentValues();
        contentValues.put(decode(642, STRING_DATA[7], STRING_DATA[67]), tkparams);

        int count = database.update(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues, whereClause,
                whereArgs);
        if (count <= 0) {
            DebugLog.warn(TAG, decode(STRING_DATA[40], STRING_DATA[185], STRING_DATA[108]));

        }
        boolean res = false;
        if (count > 0) {
            res = true;
        }
        return res;
    }

    /**
     * Replaces only the status column; returns true when a row changed.
     */
    @Override
    public boolean updateTokenStatus(TokenKey tokenKey, String tokenStatus) {
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey.getTokenId()) };

        ContentValues contentValues = new ContentValues();
        contentValues.put(decode(93, STRING_DATA[66], STRING_DATA[110]), tokenStatus);
        int count = database.update(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues, whereClause,
                whereArgs);
        boolean res = (count > 0);

        return res;
    }

    /**
     * For each row, reads the first-array blob, passes it with oldKey and newKey to
     * AesCryptoProvider.sealWithPassphrase, and writes the result back to the same row by id.
     * count keeps only the last row's update count, so the result tells whether that row was
     * updated; an empty table gives false. cryptoEngine must be an AesCryptoProvider, or the cast
     * throws ClassCastException on the first row.
     */
    @Override
    public boolean reencryptAllTokens(String oldKey, String newKey) {
        int count = 0;
        String columnsTokenKeys[] = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
                decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]) };
        Cursor cursorTokenKeys = null;
        try {
            cursorTokenKeys = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columnsTokenKeys, null, null, null);
            if (cursorTokenKeys != null && cursorTokenKeys.moveToFirst()) {
                // After the check above succeeded, this second moveToFirst simply puts the cursor
                // back at row 0.
                for (cursorTokenKeys.moveToFirst(); !cursorTokenKeys.isAfterLast(); cursorTokenKeys
                        .moveToNext()) {
                    // The id is read as an int and turned back into a decimal string for the
                    // per-row selection.
                    int tokenId = cursorTokenKeys.getInt(cursorTokenKeys
                            .getColumnIndex(decode(258, STRING_DATA[3], STRING_DATA[40])));
                    byte[] plainData = cursorTokenKeys.getBlob(cursorTokenKeys
                            .getColumnIndex(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110])));
                    byte[] encryptedKey = ((AesCryptoProvider) cryptoEngine).sealWithPassphrase(plainData,
                            oldKey, newKey);
                    String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
                    String[] whereArgs = new String[] { Long.toString(tokenId) };
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(decode(stringSeed & 0x3dd, STRING_DATA[135], STRING_DATA[110]), encryptedKey);

                    int count1 = database.update(decode(548, STRING_DATA[66], STRING_DATA[7]), contentValues,
                            whereClause, whereArgs);
                    count = count1;
                }

            }
        } finally {
            CryptoUtils.closeQuietly(cursorTokenKeys);
        }
        boolean res = false;
        if (count > 0) {
            res = true;
        }
        return res;
    }

    /**
     * Deletes every row and returns the number removed. Only when that number is above zero is the
     * settings store given a key of -1 and a service in this package started with
     * ACTION_DELETED_ALL_TOKENS. Unlike deleteToken, no token key extra is attached.
     */
    @Override
    public int deleteAllTokens() {
        TokenInfo2 settingsDb = new SqliteSettingsStore(context);
        int count = database.delete(decode(548, STRING_DATA[66], STRING_DATA[7]), null, null);

        if (count > 0) {

            settingsDb.isKey(new TokenKey(-1L));

            Intent intent = new Intent(decode(508, STRING_DATA[10], STRING_DATA[21]));
            intent.putExtra(decode(387, STRING_DATA[10], STRING_DATA[319] - 1),
                    NotificationAction.ACTION_DELETED_ALL_TOKENS.getCode());
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
        return count;
    }

    /**
     * Advances the sequence in the decrypted state, saves it and returns the new sequence from
     * memory. Each such read-modify-write rewrites the whole blob, so two calls for one token must
     * not interleave, or one change can be lost.
     */
    @Override
    public int incrementTokenCount(TokenKey tokenKey) {
        TokenState params=getTokenParams(tokenKey);
        params.incrementSequence();
        saveTokenParams(tokenKey, params);
        return params.getSequence();
    }

    /**
     * Same pattern as incrementTokenCount, applied to used payments; returns the in-memory
     * used-payment count.
     */
    @Override
    public int consumeTokenCount(TokenKey tokenKey) {
        TokenState params=getTokenParams(tokenKey);
        params.incrementUsedPayments();
        saveTokenParams(tokenKey, params);
        return params.getUsedPayments();
    }

    /**
     * Returns every row as TokenData; the list is empty, not null, when the table holds no rows.
     */
    @Override
    public List<TokenData> getAllTokenData() {

        return queryTokenData(null, null);
    }

    /**
     * Sets used payments to zero and keeps sequence and count; returns the result of
     * saveTokenParams.
     */
    @Override
    public boolean resetTokenCount(TokenKey tokenKey) {
        TokenState params=getTokenParams(tokenKey);
        params.setUsedPayments(0);
        return saveTokenParams(tokenKey, params);
    }

    /**
     * Returns the token's first and fourth arrays, or null when no row has the id.
     */
    @Override
    public CryptoParams getTokenKeys(TokenKey tokenKey) {
        String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
        String[] whereArgs = new String[] { Long.toString(tokenKey
                .getTokenId()) };
        return queryCryptoKeys(whereClause, whereArgs);
    }


    /**
     * Reads count from the decrypted state without saving anything; a missing row makes the
     * dereference throw NullPointerException.
     */
    @Override
    public int getPaymentCount(TokenKey tokenKey) {
        TokenState params=getTokenParams(tokenKey);
        return params.getCount();
  
    }

	/**
	 * Returns the stored status, or null when no row has the id.
	 */
	@Override
	public String getTokenStatus(TokenKey tokenKey) {
		String whereClause = decode(-STRING_DATA[107], STRING_DATA[3], STRING_DATA[163]);
		String[] whereArgs = new String[] { Long.toString(tokenKey
				.getTokenId()) };
		return queryTokenStatus(whereClause, whereArgs);
	}

	/**
	 * Reads the status column of the first matching row and leaves the result null when nothing
	 * matches.
	 */
	private String queryTokenStatus(String whereClause, String[] whereArgs) {
		String columns[] = new String[] { decode(258, STRING_DATA[3], STRING_DATA[40]),
				decode(93, STRING_DATA[66], STRING_DATA[110]) };
		Cursor cursor = null;
		String tokenStatus = null;
		try {
			cursor = database.query(decode(548, STRING_DATA[66], STRING_DATA[7]), columns,
					whereClause, whereArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				tokenStatus = cursor.getString(cursor
						.getColumnIndex(decode(93, STRING_DATA[66], STRING_DATA[110])));
			}
		} finally {
			CryptoUtils.closeQuietly(cursor);
		}
		return tokenStatus;
	}

}

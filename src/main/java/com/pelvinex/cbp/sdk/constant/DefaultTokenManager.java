/*
 * Implements TokenManager by sending each call to one of three collaborators. The injected
 * TokenRepository handles counters, secrets, references and deletion, a TokenGroupStore built from
 * the context stores token records, and the injected CryptoEngine encrypts, decrypts and checks
 * track data. wrapData and unwrapData read the key's secret from the repository on every call and
 * pass it, with the data, to the crypto engine. The repository must therefore already hold a
 * secret for that key.
 */
package com.pelvinex.cbp.sdk.constant;

import android.content.Context;

import com.pelvinex.cbp.cryptobridge.impl.DeviceCertsProvider;
import com.pelvinex.cbp.external.common.TrackData;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.RecordStore;
import com.pelvinex.cbp.sdk.storage.TokenGroupStore;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.storage.TvlStoreImpl;
import com.pelvinex.cbp.sdk.storage.model.TokenRecord;
import com.pelvinex.cbp.sdk.token.tlv.TokenTlvEntry;

public class DefaultTokenManager implements TokenManager {
	
	/**
	 * Uses the interface's simple name, so log lines read "TokenManager" rather than this class's
	 * name.
	 */
	private final static String TAG = TokenManager.class.getSimpleName();

	private TokenRepository repository;
	private CryptoEngine crypto;
	private RecordStore storage;
	private Context context;

	public DefaultTokenManager(Context context, TokenRepository rep, CryptoEngine crypto) {
		this.context = context;
		// Only the record store is built here from the context; the repository and crypto engine
		// come from the caller.
		storage = new TokenGroupStore(context);

		this.repository = rep;
		this.crypto = crypto;
	}
	
	@Override
	public int readCounter(TokenKey key, int transactionLimit) {
		return repository.readCounter(key, transactionLimit);
	}

	@Override
	public void deleteTokenKey(TokenKey key) {
		repository.deleteTokenKey(key);
	}

	@Override
	public void processRequest(TokenKey key, TokenTlvEntry tlvEntry) {
		 // A new TvlStoreImpl is made from the stored context on each call, so no store instance
		 // is kept between requests.
		 new TvlStoreImpl(context).addEntry(key, tlvEntry);
	}

	@Override
	public void saveTokenData(TokenKey key, String tokenRef, byte[] decodedKey) {
		TokenRecord record = new TokenRecord();
		record.setKey(key);
		record.setLabel(tokenRef);
		record.setPayload(decodedKey);

		storage.insert(record);
	}

	@Override
	public void logError(Exception ex) {
		// A null exception is ignored, so nothing is logged for it.
		if (ex != null) {
			DebugLog.error(TAG, ex.getMessage());
		}
	}

	@Override
	public boolean verifyTrackData(TokenKey key, TrackData t) {
		// The key's secret goes first in the array and the other two slots are left null.
		Object[] objs = { repository.getSecretInfo(key).getSecret(), null, null };
		
		// Verification only happens when the crypto engine is also a DeviceCertsProvider; for any
		// other engine the result is false.
		if (crypto instanceof DeviceCertsProvider) {
			return((DeviceCertsProvider) crypto).verify(objs, t);
		}
		return false;
	}

	@Override
	public byte[] unwrapData(TokenKey key, byte[] encArpc) {
		byte[] secret = repository.getSecretInfo(key).getSecret();
		return crypto.decryptWithKey(secret, encArpc);
	}

	@Override
	public String getTokenReference(TokenKey key) {
		return repository.getRecord(key).getRef();
	}

	@Override
	public byte[] wrapData(TokenKey key, byte[] unpredictableNumber) {
		byte[] secret = this.repository.getSecretInfo(key).getSecret();
		return this.crypto.encryptWithKey(secret, unpredictableNumber);
	}

}

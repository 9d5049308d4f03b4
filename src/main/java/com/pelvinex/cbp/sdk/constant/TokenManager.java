/*
 * Declares the token operations callers rely on: counter reads, key deletion, wrapping and
 * unwrapping data with a token's secret, track-data checks, storing TLV requests and token data,
 * error logging and token reference lookup.
 */
package com.pelvinex.cbp.sdk.constant;

import com.pelvinex.cbp.external.common.TrackData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.token.tlv.TokenTlvEntry;

public interface TokenManager {
	
	int readCounter(TokenKey key, int max_transaction);

	void deleteTokenKey(TokenKey key);
	
	byte[] unwrapData(TokenKey key, byte[] encArpc);
	
	byte[] wrapData(TokenKey key, byte[] unpredictableNumber);

	boolean verifyTrackData(TokenKey key, TrackData mdc);

	void processRequest(TokenKey key, TokenTlvEntry request);

	void saveTokenData(TokenKey key, String tokenRef, byte[] decodedKey);

	void logError(Exception e);

	String getTokenReference(TokenKey key);
}

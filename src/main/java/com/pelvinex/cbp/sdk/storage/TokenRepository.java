package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.external.common.CardMetadataUpdateResponse;
import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.model.ByteTriple;
import com.pelvinex.cbp.sdk.model.CryptoParams;
import com.pelvinex.cbp.sdk.storage.model.CardProfile;
import com.pelvinex.cbp.sdk.storage.model.TokenState;

import java.util.List;

/**
 * Persistence for provisioned tokens, keyed by TokenKey. Lookups take a single key, while
 * deleteAllTokens, getAllTokenData and getAllTokenRecords act on every stored token.
 */
public interface TokenRepository {
    /**
     * Retrieves CryptoKeys for a given TokenKey.
     */
    CryptoParams getTokenKeys(TokenKey key);

    /**
     * Retrieves the secrets for the Token Key.
     */
    ByteTriple getCryptoKeys(TokenKey tokenKey);

    /**
     * Retrieves DynParams for a given TokenKey.
     */
    DynParams getDynParams(TokenKey tokenKey);

    /**
     * Retrieves token record for a given TokenKey.
     */
    CardProfile getTokenRecord(TokenKey tokenKey);

    /**
     * Retrieves token data for a given TokenKey.
     */
    TokenData getTokenData(TokenKey tokenKey);

    /**
     * Persists provisioned data.
     */
    TokenKey insertToken(ProvisionResponse provisionResponse, byte[] seKey, CryptoParams cryptoParams, String appName);

    CardProfile findTokenRecord(TokenKey tokenKey);

    int setTokenParamValue(TokenKey tokenKey, int value);

    /**
     * Retrieves Payment Information for Token Key.
     */
    TokenState getTokenParams(TokenKey tokenKey);

    /**
     * Saves the Payment Information for Token Key.
     */
    boolean saveTokenParams(TokenKey tokenKey, TokenState tokenState);

    /**
     * Checks if Token exists.
     */
    boolean tokenExists(TokenKey tokenKey);

    /**
     * Retrieves Payment Information for Token Key.
     */
    int getPaymentCount(TokenKey tokenKey);

    /**
     * Saves the dynParams for the token.
     */
    boolean updateDynParams(TokenKey tokenKey, DynParams dynParams);

    /**
     * Update the details of the token.
     */
    boolean updatePaymentInstrument(CardMetadataUpdateResponse cardMetadataUpdateResponse);

    /**
     * Saves the dynParams and crypto parameters for the token.
     */
    boolean updateDynParamsAndKeys(TokenKey tokenKey, DynParams dynParams, CryptoParams cryptoParams);

    /**
     * Retrieves the token status.
     */
    String getTokenStatus(TokenKey tokenKey);

    /**
     * Changes the token status.
     */
    boolean updateTokenStatus(TokenKey tokenKey, String tokenStatus);

    boolean reencryptAllTokens(String s, String s2);

    /**
     * Deletes all tokens from the database.
     */
    int deleteAllTokens();

    /**
     * Returns all tokens data stored in database.
     */
    List<TokenData> getAllTokenData();

    /**
     * Returns the payment count associated to a token after increment by 1
     */
    int incrementTokenCount(TokenKey tokenKey);

    /**
     * Returns the payment count associated to a token after decrement by 1
     */
    int consumeTokenCount(TokenKey tokenKey);

    /**
     * Returns CardProfile for all tokens in storage
     */
    List<CardProfile> getAllTokenRecords();

    /**
     * Reset token count
     */
    boolean resetTokenCount(TokenKey tokenKey);

    /**
     * Deletes token
     */
    boolean deleteToken(TokenKey tokenKey);

    /**
     * Find token by tokenReference
     */
    TokenKey findTokenKeyByReference(String tokenReference);
}

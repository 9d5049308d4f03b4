/*
 * Declares the operations an app calls on the payment SDK. The construct methods build request
 * objects for enrolment, provisioning, replenishment, life-cycle changes and payment data. The
 * process, store and update methods take server responses. The rest manage stored tokens, the
 * passcode, CVM state, the device id and key onboarding, and answer tap commands. Stored tokens
 * are named by TokenKey throughout.
 */
package com.pelvinex.cbp.sdk.facade;

import android.os.Bundle;

import com.pelvinex.cbp.external.aam.ReplenishAckRequest;
import com.pelvinex.cbp.external.aam.ReplenishRequest;
import com.pelvinex.cbp.external.common.CardMetadataUpdateResponse;
import com.pelvinex.cbp.external.common.DeviceInfo;
import com.pelvinex.cbp.external.common.EnrollDeviceCerts;
import com.pelvinex.cbp.external.common.IssuerCerts;
import com.pelvinex.cbp.external.common.PaymentDataRequest;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.external.common.UpdateReason;
import com.pelvinex.cbp.external.enp.EnrollDeviceResponse;
import com.pelvinex.cbp.external.enp.EnrollPanRequest;
import com.pelvinex.cbp.external.enp.ProvisionAckRequest;
import com.pelvinex.cbp.external.enp.ProvisionRequestWithPanData;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.external.lcm.LcmTokenRequest;
import com.pelvinex.cbp.sdk.facade.data.ApduResponse;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.DeviceData;
import com.pelvinex.cbp.sdk.facade.data.LcmParams;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;
import com.pelvinex.cbp.sdk.facade.exception.DeviceIDValidationException;
import com.pelvinex.cbp.sdk.facade.exception.TokenInvalidException;

import java.util.List;

/**
 * The payment SDK as the app uses it: enrolment, token life cycle, replenishment and taps.
 */
public interface VisaPaymentSDK {
    EnrollPanRequest constructEnrollRequest(byte[] encryptedData);

    LcmTokenRequest constructLcmRequest(LcmParams lcmParams);

    /**
     * TokenInvalidException extends RuntimeException, so the throws clauses that name it here
     * document it without forcing callers to catch it.
     */
    PaymentDataRequest constructPaymentDataRequest(TokenKey tokenKeyToUse, String encryptedTransactionData,
                                                   String clientPaymentDataId, String transactionType) throws TokenInvalidException;

    ProvisionAckRequest constructProvisionAck(TokenKey tokenKey);

    ProvisionRequestWithPanData constructProvisionRequest(byte[] encryptedDataOut);

    ReplenishAckRequest constructReplenishAcknowledgementRequest(TokenKey tokenKey) throws TokenInvalidException;

    ReplenishRequest constructReplenishRequest(TokenKey tokenKey) throws TokenInvalidException;

    void deleteAllTokensLocally();

    void deleteToken(TokenKey tokenKeyToDelete);

    List<TokenData> getAllTokenData();

    EnrollDeviceCerts getCerts();

    /**
     * DeviceData has no members, so this result carries no values.
     */
    DeviceData getDeviceData();

    DeviceInfo getDeviceInfo(String lastKnownLatLng);

    String getEnrollPANTemplate();

    byte[] getSignature(String data);

    TokenData getTokenData(TokenKey tokenKey) throws TokenInvalidException;

    TokenKey getTokenKeyForProvisionedToken(String provisionedTokenID);

    /**
     * For each entry, TvlEntry.getTvlLogString joins time stamp, unpredictable number, ATC, type
     * and cryptogram with a pipe.
     */
    List<TvlEntry> getTvlLog(TokenKey tokenKey);

    boolean prepareMstData();

    void processEnrollDeviceresponse(EnrollDeviceResponse response);

    void processInAppTransactionComplete(TokenKey tokenKeyToComplete, String atc, boolean rollBackTransaction)
            throws TokenInvalidException;

    boolean processReplenishmentResponse(TokenKey tokenKey, TokenInfo tokenInfo) throws TokenInvalidException;

    void resumeToken(TokenKey tokenKeyToResume);

    void setPasscode(String passcode);

    TokenKey storeProvisionedToken(ProvisionResponse provisionResponse);

    TokenKey storeProvisionedToken(ProvisionResponse provisionResponse, String encryptedTokenKey);

    void suspendToken(TokenKey tokenKeyToSuspend, UpdateReason updateReason);

    void transactionComplete(boolean rollBackTransaction);

    boolean updateCardMetaData(CardMetadataUpdateResponse cardMetadataUpdateResponse);

    boolean updateTokenStatus(TokenKey key, TokenStatus tokenStatus);

    boolean verifyPasscode(String passcode);

    void selectCard(TokenKey tokenKey);

    TokenKey getSelectedCard();

    boolean tokensExist();

    /**
     * TokenStatus.getTokenStatus maps this code back by ordinal, 0 ACTIVE through 3 NOT_FOUND, and
     * gives null for any other value.
     */
    int getTokenStatus(TokenKey tokenKey);

    void setCvmVerified(boolean cvmVerified);

    boolean isCvmVerified();

    void setCvmVerificationMode(CvmMode cvmMode);

    /**
     * The ApduResponse carries either answer bytes or a CbpError. For example, CardSession returns
     * no bytes with a CVM_VERIFICATION_REQUIRED error when CVM is needed but not verified.
     */
    ApduResponse processCommandApdu(byte[] commandApdu, Bundle extras, boolean cvmVerified);

    /**
     * DeviceIDValidationException extends Exception, so it is the only checked exception declared
     * here, and callers of setDeviceId and getDeviceId must handle it.
     */
    void setDeviceId(String deviceId) throws DeviceIDValidationException;

    String getDeviceId() throws DeviceIDValidationException;

    void onBoardDSK(byte[] dsk);

    void onBoardDeviceKeys(IssuerCerts issuerCerts);
}

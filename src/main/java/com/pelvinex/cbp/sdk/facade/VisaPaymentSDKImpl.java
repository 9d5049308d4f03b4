/*
 * Singleton facade for the payment SDK: getInstance builds one object lazily once the static
 * initialize has stored a context, and init wires a shared Flow2 delegate with the inherited
 * appContext, token and TVL DAOs and crypto provider. Many enrolment, provisioning, replenishment
 * and token-lifecycle calls only check that the static delegate exists and forward to it, throwing
 * SDKModeException otherwise. The payment, passcode, TVL and local-data calls instead run the root
 * check and work directly on the inherited DAOs, settings and card-session processor. Log and
 * error texts are built at run time by decodeString from a static byte table.
 */
package com.pelvinex.cbp.sdk.facade;

import android.content.Context;
import android.content.Intent;

import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.external.aam.ReplenishAckRequest;
import com.pelvinex.cbp.external.aam.ReplenishRequest;
import com.pelvinex.cbp.external.common.CardMetadataUpdateResponse;
import com.pelvinex.cbp.external.common.DeviceInfo;
import com.pelvinex.cbp.external.common.EnrollDeviceCerts;
import com.pelvinex.cbp.external.common.PaymentDataRequest;
import com.pelvinex.cbp.external.common.PaymentRequest;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.external.common.UpdateReason;
import com.pelvinex.cbp.external.enp.EnrollDeviceResponse;
import com.pelvinex.cbp.external.enp.EnrollPanRequest;
import com.pelvinex.cbp.external.enp.ProvisionAckRequest;
import com.pelvinex.cbp.external.enp.ProvisionRequestWithPanData;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.external.lcm.LcmTokenRequest;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.sdk.VisaSdkBase;
import com.pelvinex.cbp.sdk.constant.CardSession;
import com.pelvinex.cbp.sdk.facade.activeaccountmanagement.ReplenishmentCheckService;
import com.pelvinex.cbp.sdk.facade.data.DeviceData;
import com.pelvinex.cbp.sdk.facade.data.LcmParams;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.error.SDKModeError;
import com.pelvinex.cbp.sdk.facade.exception.IllegalFlowException;
import com.pelvinex.cbp.sdk.facade.exception.InvalidInputException;
import com.pelvinex.cbp.sdk.facade.exception.SDKModeException;
import com.pelvinex.cbp.sdk.facade.exception.TokenInvalidException;
import com.pelvinex.cbp.sdk.facade.exception.TokenKeyInvalidException;
import com.pelvinex.cbp.sdk.facade.exception.VisaPaymentSDKException;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;
import com.pelvinex.cbp.sdk.storage.model.TokenState;

import java.util.List;

/**
 * The Class VisaPaymentSDKImpl.
 */
public class VisaPaymentSDKImpl extends VisaSdkBase implements VisaPaymentSDK {

    /**
     * The instance.
     */
    private static volatile VisaPaymentSDKImpl instance;
    /**
     * Encoded string table read by {@link #decodeString(int, int, int)}.
     */
    private static final byte[] encodedBytes = {120, -28, 111, -40, 45, 0, 7, -14, 20, -3, -83, 78, 9, -1, 2, -83, 67, 4, -68, 74,
            6, -4, 12, -10, -7, 12, -2, 18, -20, 0, -67, 86, -1, -9, 6, -6, -70, 55, 20, 11, -17, -16, 18, 25, -11, -7,
            10, 7, -32, -14, 8, -1, 37, 4, -3, -61, 60, 6, -4, 12, -10, -7, 12, -2, 18, -20, -60, 7, 1, -4, -8, 67, 4,
            2, 10, 4, -12, -68, 68, -1, 12, 1, -2, 6, -6, -70, 55, 20, 11, -17, -16, 18, 25, -11, -7, 10, 7, -32, -14,
            8, -28, 58, -1, 16, -42, 38, 6, 2, -18, 14, -10, 3, -60, 2, -8, 78, -7, 16, -11, 8, -10, -53, -13, 1, 42,
            30, -69, 85, -11, -2, -68, 70, 10, 9, -12, 10, -2, 0, 0, -7, 10, 7, -83, 1, 74, 11, -82, 84, -13, 16, -83,
            85, -4, -78, 79, 8, -8, 1, -63, -11, 79, 2, -78, 79, -8, 16, 4, -7, 4, -6, -74, 68, -1, 12, 1, 8, -82, 88,
            -13, 4, 1, -75, 67, 4, -68, 78, -11, 4, 2, -68, 67, 24, -88, 85, -11, -2, -68, 52, -14, 8, -42, 9, 63, 7, 4,
            9, -86, 19, -8, 6, -14, 8, -42, 42, 38, -4, 12, -10, -7, 12, -2, 18, -20, 0, -53, 20, -16, -34, 83, -12, -3,
            3, 6, -2, 0, -67, 78, -11, 24, -87, 87, -20, 12, 10, -15, -54, 7, 4, 9, 9, -44, 18, 19, 1, -15, 13, -10, 2,
            -68, 77, -6, 10, -6, 14, -11, -71, 84, -10, 8, 7, -8, -7, -67, 67, 4, -68, 67, 4, 16, 4, -17, 1, 10, -77,
            21, -19, 66, 14, -9, -67, 19, -1, 6, -4, 12, -10, -7, 12, -2, 18, -20, -68, 70, 10, 9, -12, 10, -2, 0, 0,
            -7, 10, 7, -57, -25, 39, 39, 4, 9, -73, 6};
    /**
     * Static, non-final value passed as the length argument of decodeString when getInstance
     * reports a missing context.
     */
    private static int decodeOffset = 201;
    /**
     * The tag.
     */
    private static final String TAG = VisaPaymentSDKImpl.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it stays null until init wires it. The forwarding
     * methods test it so that a missing delegate gives SDKModeException with
     * FLOW1_MODE_NOT_ALLOWED instead of a NullPointerException.
     */
    private static VisaPaymentSDKFlow2 visaPaymentSDKFlow2 = null;
    private static final Object syncSelectedCardObject = new Object();

    /**
     * Decodes a string from the encoded table: each character is the previous one
     * plus the next table entry, minus one.
     */
    private static String decodeString(int length, int index, int value) {
        // The loop writes exactly size bytes, the length argument plus six; for example, length 2
        // yields an 8-character string.
        int size = length + 6;
        // Seed of the running value: the first output byte is 105 minus value, so value 5 gives a
        // first byte of 100, and table entries are read only for the bytes after it.
        int current = 105 - value;
        // Reading starts four entries past index, so with index 10 the first step comes from
        // encodedBytes[14]. A result of size n consumes n-1 consecutive entries, so the last one
        // read must still lie inside the table or an ArrayIndexOutOfBoundsException follows.
        int start = index + 4;
        byte[] decodingBytes = encodedBytes;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int position;
        int count;
        if (decodingBytes == null) {
            position = start;
            position++;
            current = current + start - 1;
            count = 0;
        } else {
            position = start;
            count = 0;
        }
        while (true) {
            // The byte is stored before the end test, so the last slot is filled and the method
            // then returns without reading another table entry.
            decoded[count] = (byte) current;
            int next = count + 1;
            if (count == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to
                // char (b & 0xff), so negative stored bytes become chars 128 to 255; intern makes
                // equal results share one String.
                return new String(decoded, 0).intern();
            }
            byte step = decodingBytes[position];
            position++;
            // current is never masked, but only its low eight bits reach the output through the
            // byte cast, which gives the same result as wrapping modulo 256 at each step.
            current = step + current - 1;
            count = next;
        }
    }

    /**
     * Private so that instances come only from getInstance, which also runs init on them.
     */
    private VisaPaymentSDKImpl() {

    }

    /**
     * Gets the single instance of VisaPaymentSDKImpl.
     *
     * @return single instance of VisaPaymentSDKImpl
     */
    public static synchronized VisaPaymentSDK getInstance() {

        // The method is synchronized, so concurrent first calls build one object. instance is
        // assigned only after init returns, so an init that throws leaves it null and the next
        // call tries again.
        if (instance == null) {
            // context is the static value stored by initialize through the base class; without a
            // prior initialize call no instance can be built.
            if (context == null) {
                DebugLog.error(TAG, decodeString(decodeOffset, encodedBytes[5], encodedBytes[105]));
                throw new IllegalFlowException(SDKErrorType.SDK_NOT_INITIALIZED);
            }
            VisaPaymentSDKImpl sdkImpl = new VisaPaymentSDKImpl();
            sdkImpl.init(context);
            instance = sdkImpl;
        }
        return instance;
    }

    /**
     * Initialize.
     *
     * @param ctx The application context
     */
    public static void initialize(Context ctx) {
        // Logs, then hands the context to the base initializer; getInstance depends on this having
        // run first.
        DebugLog.debug(TAG, decodeString(encodedBytes[191], 288, encodedBytes[5]));

        VisaSdkBase.initialize(ctx);
    }

    @Deprecated
    public static void initialize(Context ctx, String seed) {
        // Same logging as the one-argument form, but the seed is passed on to the two-argument
        // base initializer.
        DebugLog.debug(TAG, decodeString(encodedBytes[191], 288, encodedBytes[5]));

        VisaSdkBase.initialize(ctx, seed);
    }

    public static void reset() {
        // Drops only the cached singleton: the next getInstance builds and initializes a new
        // object, while the static Flow2 delegate keeps whatever value it had.
        instance = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#constructEnrollRequest(byte[])
     */
    @Override
    public EnrollPanRequest constructEnrollRequest(byte[] encryptedData) {
        // Guard repeated by the forwarding methods below: with no delegate wired, the call fails
        // with an SDKModeException rather than a NullPointerException.
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructEnrollRequest(encryptedData);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#constructLcmRequest(com.pelvinex.cbp.sdk.facade.data.LcmParams)
     */
    @Override
    public LcmTokenRequest constructLcmRequest(LcmParams lcmParams) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructLcmRequest(lcmParams);
    }


    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#constructPaymentDataRequest(com.pelvinex.cbp.sdk.facade.data.TokenKey,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public PaymentDataRequest constructPaymentDataRequest(TokenKey tokenKeyToUse, String encryptedTransactionData,
                                                          String clientPaymentDataId, String transactionType) throws TokenInvalidException {
        // The root check comes first, so a rooted device fails here before the token store is
        // queried.
        checkForSuperUserAccess();

        // Only tokens already present in tokenDao can get a payment-data request; an unknown key
        // throws TokenInvalidException.
        if (!tokenDao.tokenExists(tokenKeyToUse)) {
            throw new TokenInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        PaymentDataRequest request = new PaymentDataRequest();

        // A null encrypted payload leaves the encryption metadata unset instead of writing null
        // into it.
        if (encryptedTransactionData != null) {
            request.setEncryptionMetaData(encryptedTransactionData);
        }
        request.setClientPaymentDataID(clientPaymentDataId);
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setTransactionType(transactionType);
        request.setPaymentRequest(paymentRequest);

        // The session state is read only after the request is filled in. A value of -1 means no
        // usable counter, and in that case the method throws before anything is stored for the
        // token.
        int atcVal = this.vcpcsProcessor.getSessionState();

        if (atcVal == -1) {
            DebugLog.debug(TAG, decodeString(encodedBytes[103], encodedBytes[103] | 0xcd, -encodedBytes[3]));
            throw new InvalidInputException(decodeString(encodedBytes[103], encodedBytes[103] | 0xcd, -encodedBytes[3]));
        }

        // The counter is sent as a decimal string, so 7 becomes "7". The same int is then saved as
        // the token's parameter, keeping the request and the stored state in step.
        request.setAtc(Integer.toString(atcVal));

        tokenDao.setTokenParamValue(tokenKeyToUse, atcVal);

        return request;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#constructProvisionAck(com.pelvinex.cbp.sdk.facade.data.TokenKey)
     */
    @Override
    public ProvisionAckRequest constructProvisionAck(TokenKey tokenKey) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructProvisionAck(tokenKey);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#constructProvisionRequest(byte[])
     */
    @Override
    public ProvisionRequestWithPanData constructProvisionRequest(byte[] encryptedDataOut) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructProvisionRequest(encryptedDataOut);
    }

    @Override
    public ReplenishAckRequest constructReplenishAcknowledgementRequest(TokenKey tokenKey) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructReplenishAcknowledgementRequest(tokenKey);
    }

    @Override
    public ReplenishRequest constructReplenishRequest(TokenKey tokenKey) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.constructReplenishRequest(tokenKey);
    }

    @Override
    public void deleteAllTokensLocally() {
        // Removes every token in tokenDao without going through the delegate, so it works even
        // when no delegate is wired.
        checkForSuperUserAccess();

        tokenDao.deleteAllTokens();
    }

    @Override
    public void deleteToken(TokenKey tokenKeyToDelete) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        visaPaymentSDKFlow2.deleteToken(tokenKeyToDelete);
    }

    @Override
    public List<TokenData> getAllTokenData() {
        checkForSuperUserAccess();

        return tokenDao.getAllTokenData();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#getCerts()
     */
    @Override
    public EnrollDeviceCerts getCerts() {
        // The root check runs before the mode guard, so a rooted device fails here even when no
        // delegate exists.
        checkForSuperUserAccess();

        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        // The application id kept in settings, which init stored, is the key handed to the
        // delegate for the certificates.
        String key = settingsDao.getAppId();
        return visaPaymentSDKFlow2.getCerts(key);
    }

    /**
     * Get the Device Data. {@link DeviceData}.
     *
     * @return the DeviceData object.
     */
    @Override
    @Deprecated
    public DeviceData getDeviceData() {
        // Returns a fresh, unfilled object, with no root check and no read from storage.
        DeviceData deviceData = new DeviceData();
        return deviceData;
    }

    @Override
    public DeviceInfo getDeviceInfo(String lastKnownLatLng) {
        checkForSuperUserAccess();
        // Filled from the application context plus the caller's last-known-location string.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.init(appContext, lastKnownLatLng);
        return deviceInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#getEnrollPANTemplate()
     */
    @Override
    public String getEnrollPANTemplate() {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.getEnrollPANTemplate();
    }

    @Override
    public byte[] getSignature(String data) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.getSignature(data);
    }

    @Override
    public TokenData getTokenData(TokenKey tokenKey) {
        checkForSuperUserAccess();

        // Null keys and non-positive token ids are rejected, so an id of 0 throws just as a null
        // key does.
        if (tokenKey == null || tokenKey.getTokenId() <= 0) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        TokenData tokenData = null;

        // Unlike the other delegate calls, a missing delegate does not throw here; the method
        // returns null instead.
        if (visaPaymentSDKFlow2 != null) {
            tokenData = visaPaymentSDKFlow2.getTokenData(tokenKey);
        }

        return tokenData;
    }

    @Override
    public TokenKey getTokenKeyForProvisionedToken(String provisionedTokenID) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.getTokenKeyForProvisionedToken(provisionedTokenID);
    }

    /**
     * Returns a list of TVL entries stored for the TokenKey.
     *
     * @param tokenKey the key for token
     * @return List of TvlEntry.
     */
    @Override
    public List<TvlEntry> getTvlLog(TokenKey tokenKey) {
        checkForSuperUserAccess();

        // Same key validation as getTokenData, but the entries are read straight from tvlDao
        // without the delegate.
        if (tokenKey == null || tokenKey.getTokenId() <= 0) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        return tvlDao.getEntries(tokenKey);
    }


    /**
     * The inherited check plus the one every Flow2 call makes (the flag the native root report
     * sets), so a rooted device stops the calls made here too.
     */
    @Override
    public void checkForSuperUserAccess() {
        // The base check runs first, then the delegate's. The delegate is reached through its own
        // getInstance rather than the static field, so this works before init has wired the field.
        super.checkForSuperUserAccess();
        VisaPaymentSDKFlow2.getInstance().checkForSuperUserAccess();
    }

    public CardSession getVcpcsProcessor() {
        // Exposes the inherited card-session processor that the payment and transaction methods
        // here also use.
        return this.vcpcsProcessor;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.VisaSdkBase#init(android.content.Context)
     */
    @Override
    protected void init(Context context) {
        // The inherited initialized flag makes a repeated init a no-op. super.init runs before the
        // delegate's init, which receives the inherited appContext, DAOs and crypto provider.
        if (!initialized) {
            super.init(context);

            // The decoded value is written to settings as the app id once the delegate is wired;
            // getCerts and processEnrollDeviceresponse later read it back.
            String deviceKey = decodeString(encodedBytes[5], encodedBytes[5] | 0xf2, 35);

            visaPaymentSDKFlow2 = VisaPaymentSDKFlow2.getInstance();
            visaPaymentSDKFlow2.init(appContext, tokenDao, tvlDao, cryptoServiceProvider);

            settingsDao.setAppIdValue(deviceKey);

            DebugLog.debug(TAG, decodeString(encodedBytes[46], encodedBytes[46] | 0xc4, encodedBytes[284] + 1));
        }

        // In case any initialization went wrong
        if (!initialized) {
            // Checked again after the block, so a base init that did not set the flag ends in an
            // internal-error exception, and getInstance then leaves its instance null.
            throw new VisaPaymentSDKException(SDKErrorType.VISA_SDK_INTERNAL_ERROR);
        }
    }

    @Override
    public boolean prepareMstData() {
        checkForSuperUserAccess();

        // The result comes straight from the processor's token check, using the key from settings;
        // no token key is taken from the caller.
        return vcpcsProcessor.isTokenValid(settingsDao.getKey());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#processEnrollDeviceresponse(com.pelvinex.cbp.external.enp.EnrollDeviceResponse)
     */
    @Override
    public void processEnrollDeviceresponse(EnrollDeviceResponse response) {
        checkForSuperUserAccess();

        // Read before verification; it is written back only when the server nonce passes the
        // provider's check, and nothing is changed when the check fails.
        String key = settingsDao.getAppId();

        // The cast requires the inherited provider to be an AesCryptoProvider; any other
        // implementation throws ClassCastException here.
        AesCryptoProvider cryptoProvider = (AesCryptoProvider) cryptoServiceProvider;

        // Checking on the vServerNonce field
        if (cryptoProvider.verifyNonce(response.getVServerNonce())) {
            // checking of NONCE is successful
            settingsDao.setAppIdValue(key);
        }
    }

    @Override
    public void processInAppTransactionComplete(TokenKey tokenKeyToComplete, String atc, boolean rollBackTransaction)
            throws TokenInvalidException {

        checkForSuperUserAccess();

        // Unknown keys throw before the processor is touched.
        if (!tokenDao.tokenExists(tokenKeyToComplete)) {
            throw new TokenInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        // The caller's counter string and rollback flag go to the processor first, so the
        // eligibility check below sees the state left by this transaction.
        vcpcsProcessor.startProvisioning(tokenKeyToComplete, atc, rollBackTransaction);

        // A replenishment check is started only when the token has stored params that report it
        // eligible and its dynamic params exist; a null state skips the check without error.
        TokenState tokenState = tokenDao.getTokenParams(tokenKeyToComplete);


        // Check whether the token is still eligible and
        // replenishment details are available
        if ((tokenState != null) && (tokenState.isEligible(tokenDao, tokenKeyToComplete))
                && (tokenDao.getDynParams(tokenKeyToComplete) != null)) {

            // Uses the static base-class context, not appContext, to start
            // ReplenishmentCheckService.
            Intent intent = new Intent(context, ReplenishmentCheckService.class);
            context.startService(intent);
        }
    }

    @Override
    public boolean processReplenishmentResponse(TokenKey tokenKey, TokenInfo tokenInfo) throws TokenInvalidException {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        boolean success = visaPaymentSDKFlow2.processReplenishmentResponse(tokenKey, tokenInfo);

        // Short-circuit order matters: the selected card is looked up only on success, and its
        // cached info is refreshed only when its token id matches the replenished token.
        if (success && getSelectedCard().getTokenId() == tokenKey.getTokenId()) {
            preProcessSelectedCardTokenInfo(tokenKey);
        }
        return success;
    }

    @Override
    public void resumeToken(TokenKey tokenKeyToResume) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        visaPaymentSDKFlow2.resumeToken(tokenKeyToResume);
    }

    @Override
    public void setPasscode(String passcode) {
        checkForSuperUserAccess();

        // Accepted lengths are 4 to 20 inclusive, so "123" is rejected and "1234" passes; a null
        // passcode throws NullPointerException at length().
        if (passcode.length() < 4 || passcode.length() > 20) {
            int messageLength = encodedBytes[52] - 1;
            throw new InvalidInputException(
                    decodeString(messageLength, messageLength | 0xd3, encodedBytes[43]));
        }

        // Only the Base64 hash is stored, through settingsDao.setName; the plain passcode is not
        // kept.
        String passcodeHash = CryptoUtils.hashBase64(passcode);
        settingsDao.setName(passcodeHash);
    }

    @Override
    @Deprecated
    public TokenKey storeProvisionedToken(ProvisionResponse provisionResponse) {
        // This deprecated form always returns null and stores nothing; the two-argument overload
        // does the work.
        return null;
    }

    @Override
    public TokenKey storeProvisionedToken(ProvisionResponse provisionResponse,
                                          String encryptedTokenKey) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.storeProvisionedToken(provisionResponse, encryptedTokenKey);
    }

    @Override
    public void suspendToken(TokenKey tokenKeyToSuspend, UpdateReason updateReason) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        visaPaymentSDKFlow2.suspendToken(tokenKeyToSuspend, updateReason);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelvinex.cbp.sdk.facade.VisaPaymentSDK#transactionComplete(boolean)
     */
    @Override
    public void transactionComplete(boolean rollBackTransaction) {
        checkForSuperUserAccess();

        // The rollback flag and the settings key are passed to the processor's setEnabled; nothing
        // else is updated here.
        vcpcsProcessor.setEnabled(rollBackTransaction, settingsDao.getKey());
    }

    @Override
    public boolean updateCardMetaData(CardMetadataUpdateResponse cardMetadataUpdateResponse) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.updateCardMetaData(cardMetadataUpdateResponse);
    }

    @Override
    public boolean updateTokenStatus(TokenKey key, TokenStatus tokenStatus) {
        if (visaPaymentSDKFlow2 == null) {
            throw new SDKModeException(SDKModeError.FLOW1_MODE_NOT_ALLOWED);
        }
        return visaPaymentSDKFlow2.updateTokenStatus(key, tokenStatus);
    }

    @Override
    public boolean verifyPasscode(String passcode) {
        checkForSuperUserAccess();

        // Hashes with the same CryptoUtils.hashBase64 as setPasscode and compares the result to
        // the value from settingsDao.getDisplayName; a stored null makes equals return false.
        String passcodeHash = CryptoUtils.hashBase64(passcode);

        return passcodeHash.equals(settingsDao.getDisplayName());
    }

}

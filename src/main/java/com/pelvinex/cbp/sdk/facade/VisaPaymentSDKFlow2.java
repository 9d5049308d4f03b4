/*
 * Implements token life-cycle operations as a lazily created singleton. It must receive a context,
 * a token repository, a TVL store and a crypto engine through init before any other call. Most
 * public methods first run a preference-based root check and validate the TokenKey against the
 * repository. They then either build an outgoing request (enroll, provision, provision ack,
 * replenish, replenish ack, life-cycle) or persist an incoming response (provisioned token,
 * replenishment data, status, card metadata). Replenish requests carry a MAC built from the stored
 * token state and the highest-ATC TVL entry. Log, error and key texts are rebuilt at run time from
 * a delta table by decodeString.
 */
package com.pelvinex.cbp.sdk.facade;

import android.content.Context;
import android.content.Intent;

import com.pelvinex.cbp.external.aam.ReplenishAckRequest;
import com.pelvinex.cbp.external.aam.ReplenishRequest;
import com.pelvinex.cbp.external.aam.ReplenishResponse;
import com.pelvinex.cbp.external.aam.Signature;
import com.pelvinex.cbp.external.common.Base64;
import com.pelvinex.cbp.external.common.CardMetadataUpdateResponse;
import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.common.EnrollDeviceCerts;
import com.pelvinex.cbp.external.common.Hex;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.external.common.UpdateReason;
import com.pelvinex.cbp.external.enp.EnrollPanRequest;
import com.pelvinex.cbp.external.enp.ProvisionAckRequest;
import com.pelvinex.cbp.external.enp.ProvisionRequestWithPanData;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.external.enp.ProvisioningStatus;
import com.pelvinex.cbp.external.lcm.LcmTokenRequest;
import com.pelvinex.cbp.sdk.crypto.CryptoAlgorithm;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.model.CryptoParams;
import com.pelvinex.cbp.sdk.storage.model.TokenState;
import com.pelvinex.cbp.sdk.storage.TvlStore;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.facade.activeaccountmanagement.RequestMapperUtil;
import com.pelvinex.cbp.sdk.facade.data.KeyType;
import com.pelvinex.cbp.sdk.facade.data.LcmParams;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.exception.IllegalFlowException;
import com.pelvinex.cbp.sdk.facade.exception.InvalidInputException;
import com.pelvinex.cbp.sdk.facade.exception.RootDetectException;
import com.pelvinex.cbp.sdk.facade.exception.TokenKeyInvalidException;
import com.pelvinex.cbp.sdk.facade.exception.UnSupportedException;
import com.pelvinex.cbp.sdk.storage.util.SdkUtils;
import com.pelvinex.cbp.sdk.facade.util.SchedulerUtil;
import com.pelvinex.cbp.sdk.facade.util.StoreAndRetrieveKeys;
import com.pelvinex.cbp.sdk.facade.util.UtilityFunctions;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;
import com.pelvinex.cbp.logging.DebugLog;
import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.security.provider.DeviceCertsProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * class handling SDK flow after initialization. This include all token life cycle operations
 * to be invoked by Application.
 *
 */
class VisaPaymentSDKFlow2 {
    private static final String TAG = VisaPaymentSDKFlow2.class.getSimpleName();
    /**
     * Set by init; callReplenish uses it to get the package name and to start the replenishment
     * service.
     */
    private Context appContext;
    /**
     * Volatile so a reference written under the getInstance lock is seen by other threads; reset
     * clears it, and the next instance needs init again.
     */
    private static volatile VisaPaymentSDKFlow2 instance;

    /**
     * Null until init runs, so any method reaching the repository before init throws a
     * NullPointerException.
     */
    private TokenRepository tokenDao;
    /**
     * Read only by constructReplenishRequest, which loads the TVL entries for one token.
     */
    private TvlStore tvlDao;

    /**
     * The runtime type of this engine decides which branch getCerts takes and whether
     * getSignature(String) is supported at all.
     */
    private CryptoEngine cryptoServiceProvider;
    private VisaPaymentSDKFlow2() {}

    private DynParams getDynParams(final ReplenishResponse replenishResponse) {
        return replenishResponse.getTokenInfo().getHceData().getDynParams();
    }

    /**
     * Synchronized on the class, so two first callers cannot each create an instance; a later
     * reset lets the next call build a fresh, uninitialised one.
     */
    public static synchronized VisaPaymentSDKFlow2 getInstance() {
        if (instance == null) {
            instance = new VisaPaymentSDKFlow2();
        }
        return instance;
    }

    /**
     * Serialises the whole provision response through TokenState and encrypts it with the
     * TOKEN_STORAGE parameters; storeProvisionedToken passes the result to the repository as the
     * secure token blob.
     */
    private byte[] getSecureTokenInfoEncryptedBytes(ProvisionResponse provisionResponse) {
        if (provisionResponse == null) {
            DebugLog.error(TAG, decodeString(466, encodedStrings[16], encodedStrings[145]));
            return null;
        }

        TokenState tokenState = new TokenState(provisionResponse);
        byte[] bytes = tokenState.toBytes();

        CryptoEngine cryptoProvider = this.cryptoServiceProvider;
        return cryptoProvider.encryptWithParams(bytes, CryptoAlgorithm.TOKEN_STORAGE);
    }

    /**
     * Pick latest TVL entry. generate the Signature and return Signature.
     */
    private Signature getSignature(TokenKey tokenKey, TokenRepository tokenDao, List<TvlEntry> entries) {
        // Orders entries by ATC, highest first (a larger ATC compares as -1), so index 0 is the
        // newest entry; the sort mutates the caller's list in place.
        Collections.sort(entries, new Comparator<TvlEntry>() {
            @Override
            public int compare(final TvlEntry o1, final TvlEntry o2) {
                int returnVal = 0;
                if (o1.getAtc() > o2.getAtc()) {
                    returnVal = -1;
                } else {
                    if (o1.getAtc() == o2.getAtc()) {
                        returnVal = 0;
                    } else {
                        returnVal = 1;
                    }
                }
                return returnVal;
            }
        });

        // Get top entry of tvl list
        String tvlString = entries.size() > 0 ? entries.get(0).getTvlLogString() : "";

        // The repository's token state supplies the endpoint and sequence that prefix the MAC
        // input.
        final TokenState tokenState = tokenDao.getTokenParams(tokenKey);

        // Concatenates endpoint, sequence and top TVL string as text; with no TVL entries only
        // endpoint plus sequence are used.
        String bin = tokenState.getApiEndpoint() + tokenState.getSequence() + tvlString;

        // Hex-encodes the platform-default bytes of the text, doubling its length: a 200-character
        // input becomes 400 hex characters.
        String encodedBin = new String(Hex.encode(bin.getBytes()));

        final int MAX_LENGTH = 255;
        // Caps the hex text at 255 characters, so the 400-character example keeps only its first
        // 255.
        encodedBin = encodedBin.length() > MAX_LENGTH ? encodedBin.substring(0, MAX_LENGTH) : encodedBin;

        byte[] sigBytes = CryptoUtils.hexToBytes(encodedBin);

        // The first array of the stored token keys is used as the integrity key for the MAC.
        final CryptoParams cryptoParams = tokenDao.getTokenKeys(tokenKey);
        final byte[] integrityKey = cryptoParams.getFirstArray();

        final CryptoEngine cryptoProvider = cryptoServiceProvider;
        // The MAC is the output of encryptWithKey over the truncated bytes, hex-encoded into the
        // Signature.
        sigBytes = cryptoProvider.encryptWithKey(integrityKey, sigBytes);
        final Signature signature = new Signature();
        String sigHex = new String(Hex.encode(sigBytes));
        signature.setMac(sigHex);

        return signature;
    }

    /**
     * Not synchronized; it only drops the reference, and existing holders of the old instance keep
     * using it.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Persists the dynamic parameters together with the encrypted key info held in cryptoParams.
     */
    private boolean storeDynamicData(final TokenKey tokenKey, final DynParams dynParams, final CryptoParams cryptoParams) {
        return tokenDao.updateDynParamsAndKeys(tokenKey, dynParams, cryptoParams);
    }

    /**
     * Persists only the dynamic parameters; processReplenishmentResponse calls it after
     * storeDynamicData.
     */
    private boolean storeSecureDynamicData(final TokenKey tokenKey, final DynParams returnedDynParams) {
        boolean dataStored = tokenDao.updateDynParams(tokenKey, returnedDynParams);
        return dataStored;
    }

    /**
     * Reads b as a two-byte little-endian unsigned value in 0..65535: {0x10, 0x02} is swapped to
     * 02 10, hex "0210", giving 528. Fewer than two bytes throws ArrayIndexOutOfBoundsException.
     */
    int byteArraytoInt(byte[] b) {
        byte b2[] = new byte[2];
        b2[0] = b[1];
        b2[1] = b[0];
        final String nibble = new String(Hex.encode(b2));

        return Integer.parseInt(nibble, 16);
    }

    /**
     * Starts the replenishment service for the given token.
     *
     * @param tokenKey
     */
    public void callReplenish(TokenKey tokenKey) {
        // The key is wrapped in an ArrayList, a Serializable type, so it can travel as an Intent
        // extra.
        ArrayList<TokenKey> tokenKeys = new ArrayList<TokenKey>();
        tokenKeys.add(tokenKey);
        byte actionKey = encodedStrings[23];
        Intent replenishIntent = new Intent(decodeString(167, actionKey, actionKey - 1));

        replenishIntent.putExtra(decodeString(380, encodedStrings[373], encodedStrings[4]), tokenKeys);
        // Restricting the Intent to the app's own package keeps the service start explicit to this
        // application.
        replenishIntent.setPackage(appContext.getPackageName());

        // Start the service
        appContext.startService(replenishIntent);
    }

    /**
     * All token mgmt api calls check for root /su access and throw if it was found
     */
    public void checkForSuperUserAccess() {
        // The flag is only read here; if the stored boolean is true every guarded call aborts with
        // RootDetectException.
        String preferenceKey = decodeString(385, -encodedStrings[86], encodedStrings[102]);
        boolean isSuRootPresent = UtilityFunctions.retrieveBooleanFromPreference(preferenceKey);
        if (isSuRootPresent) {
            throw new RootDetectException();
        }
    }

    public EnrollPanRequest constructEnrollRequest(final byte[] encryptedPaymentInstrument) {
        checkForSuperUserAccess();
        EnrollPanRequest enrollPanRequest;
        // Both null and zero-length input yield null with an error log, not an exception.
        if (encryptedPaymentInstrument == null || encryptedPaymentInstrument.length == 0) {
            DebugLog.error(TAG, decodeString(254, encodedStrings[16], -encodedStrings[86]));
            enrollPanRequest = null;
        } else {
            // The engine's encrypted output is turned into a String with the platform default
            // charset before it is placed in the request.
            byte[] encryptRuntime = this.cryptoServiceProvider.encryptWithParams(encryptedPaymentInstrument, CryptoAlgorithm.PAYMENT_INSTRUMENT);
            String strTokenInfo = new String(encryptRuntime);
            enrollPanRequest = new EnrollPanRequest();
            enrollPanRequest.setEncPaymentInstrument(strTokenInfo);
        }
        return enrollPanRequest;
    }

    /**
     * Only the reason code and description are copied; a null lcmParams throws
     * NullPointerException after the root check.
     */
    public LcmTokenRequest constructLcmRequest(LcmParams lcmParams) {
        checkForSuperUserAccess();
        final LcmTokenRequest lcmTokenRequest = new LcmTokenRequest();
        UpdateReason reason = new UpdateReason();

        reason.setReasonCode(lcmParams.getReasonCode());
        reason.setReasonDesc(lcmParams.getReasonDesc());
        lcmTokenRequest.setUpdateReason(reason);
        return lcmTokenRequest;
    }

    public ProvisionAckRequest constructProvisionAck(final TokenKey tokenKey) {
        checkForSuperUserAccess();
        // A missing token state means the key is unknown, reported as TOKEN_KEY_INVALID.
        final TokenState tokenState = tokenDao.getTokenParams(tokenKey);
        if (tokenState == null) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        ProvisionAckRequest provisionAckRequest = new ProvisionAckRequest();
        provisionAckRequest.setApi(tokenState.getApiEndpoint());
        // The ack always reports SUCCESS; no failure status is produced here.
        provisionAckRequest.setProvisioningStatus(ProvisioningStatus.SUCCESS.toString());
        return provisionAckRequest;
    }

    public ProvisionRequestWithPanData constructProvisionRequest(final byte[] encryptedPaymentInstrument) {
        checkForSuperUserAccess();
        ProvisionRequestWithPanData provisionRequest;
        // Only null is rejected here; a zero-length array is still encrypted, unlike
        // constructEnrollRequest.
        if (encryptedPaymentInstrument == null) {
            DebugLog.error(TAG, decodeString(328, 54, encodedStrings[414]));
            provisionRequest = null;
        } else {
            provisionRequest = new ProvisionRequestWithPanData();
            byte[] encryptRuntime = this.cryptoServiceProvider.encryptWithParams(encryptedPaymentInstrument, CryptoAlgorithm.PAYMENT_INSTRUMENT);
            String strTokenInfo = new String(encryptRuntime);
            provisionRequest.setEncPaymentInstrument(strTokenInfo);
        }
        return provisionRequest;
    }

    public ReplenishAckRequest constructReplenishAcknowledgementRequest(final TokenKey tokenKey) {
        checkForSuperUserAccess();
        // A key is accepted only if it is non-null, has a positive id and has stored token data;
        // otherwise TOKEN_KEY_INVALID is thrown.
        if (tokenKey == null || tokenKey.getTokenId() <= 0L || tokenDao.getTokenData(tokenKey) == null) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        // RequestMapperUtil builds a reduced TokenInfo from the repository for the outgoing ack.
        final TokenInfo tokenInfo = RequestMapperUtil.trimTokenInfoForRequest(tokenKey, tokenDao);
        final ReplenishAckRequest ackRequest = new ReplenishAckRequest();
        ackRequest.setTokenInfo(tokenInfo);
        return ackRequest;
    }

    public ReplenishRequest constructReplenishRequest(final TokenKey tokenKey) {
        checkForSuperUserAccess();
        // Same three-part key validation as the ack request.
        if (tokenKey == null || tokenKey.getTokenId() <= 0L || tokenDao.getTokenData(tokenKey) == null) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        final TokenInfo tokenInfo = RequestMapperUtil.trimTokenInfoForRequest(tokenKey, tokenDao);
        // TVL strings are copied in the store's order before getSignature sorts tvlList, so the
        // request lists TVLs unsorted while the MAC uses the highest-ATC entry.
        final List<TvlEntry> tvlList = tvlDao.getEntries(tokenKey);
        final List<String> tvlStrList = new ArrayList<String>();
        for (final TvlEntry tvlEntry : tvlList) {
            tvlStrList.add(tvlEntry.getTvlLogString());
        }

        // The collected TVL strings replace any TVL list on the trimmed TokenInfo's dynamic
        // parameters.
        tokenInfo.getHceData().getDynParams().setTvls(tvlStrList);
        ReplenishRequest replenishRequest = new ReplenishRequest();
        replenishRequest.setTokenInfo(tokenInfo);

        // Must run after the token has been validated, since getSignature reads the token state
        // and keys directly.
        final Signature signature = getSignature(tokenKey, tokenDao, tvlList);
        replenishRequest.setSignature(signature);
        return replenishRequest;
    }

    public void deleteToken(final TokenKey tokenKey) {
        checkForSuperUserAccess();
        if (tokenKey == null) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }

        // A false result from the repository, such as for an unknown key, is reported as
        // TOKEN_KEY_INVALID.
        boolean isSuccess = tokenDao.deleteToken(tokenKey);

        if (!isSuccess) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }
    }

    /**
     * Returns the repository's list as is after the root check.
     */
    public List<TokenData> getAllTokenData() {
        checkForSuperUserAccess();
        List<TokenData> tokens = tokenDao.getAllTokenData();
        return tokens;
    }

    /**
     * Unlike most public methods this one does no root check; an engine of neither supported type
     * yields null.
     */
    public EnrollDeviceCerts getCerts(String deviceId) {
        //Initialise eDC. Must contain the deviceId
        EnrollDeviceCerts enrollDeviceCerts = null;
        if (cryptoServiceProvider instanceof AesCryptoProvider) {
            StoreAndRetrieveKeys firstKeyStorage = new StoreAndRetrieveKeys(decodeString(313, encodedStrings[102], encodedStrings[10]));
            StoreAndRetrieveKeys secondKeyStorage = new StoreAndRetrieveKeys(decodeString(299, encodedStrings[102], encodedStrings[79]));

            // Both key files must exist; if either is absent the SDK is treated as not
            // initialised.
            if (!firstKeyStorage.fileExists() || !secondKeyStorage.fileExists()) {
                throw new IllegalFlowException(SDKErrorType.SDK_NOT_INITIALIZED);
            }

            // Fetch key byte arrays from file system
            byte[] secondKeyBytes = secondKeyStorage.readFileToBytes();
            // Each file holds text with heading lines around Base64 content; removeHeadings strips
            // them and decodes to raw bytes.
            secondKeyBytes = removeHeadings(secondKeyBytes);

            byte[] firstKeyBytes = firstKeyStorage.readFileToBytes();
            firstKeyBytes = removeHeadings(firstKeyBytes);

            AesCryptoProvider cryptoProvider = (AesCryptoProvider) cryptoServiceProvider;

            // Argument order matters: the second storage's bytes go first and the first storage's
            // bytes second.
            final byte[] certsTlv = cryptoProvider.getDeviceCertsTlv(secondKeyBytes, firstKeyBytes);

            // Send certs TLV values to convert.
            enrollDeviceCerts = readTLV(deviceId, certsTlv);
        } else if (cryptoServiceProvider instanceof DeviceCertsProvider) {
            // A certificate-capable engine returns its certificates directly, with no TLV parsing
            // and no deviceId set here.
            enrollDeviceCerts = ((DeviceCertsProvider) cryptoServiceProvider).getCerts();
        }
        return enrollDeviceCerts;
    }

    public String getEnrollPANTemplate() {
        checkForSuperUserAccess();
        byte key = encodedStrings[4];
        // Returns a text rebuilt from the delta table; no token or repository state is involved.
        return decodeString(497, key, key | 413);
    }

    public byte[] getSignature(String wrappedKey) {
        checkForSuperUserAccess();
        // Signing is supported only by the AES engine; any other engine type throws
        // UnSupportedException.
        if (!(cryptoServiceProvider instanceof AesCryptoProvider)) {
            throw new UnSupportedException(decodeString(195, encodedStrings[373], 54));
        }
        // Null or empty wrapped keys are rejected before the cast and the sign call.
        if (wrappedKey == null || wrappedKey.isEmpty()) {
            int messageKey = encodedStrings[179] - 1;
            String errorMessageForParameterNull = decodeString(encodedStrings[23] - 1, messageKey, messageKey | 8);
            throw new InvalidInputException(errorMessageForParameterNull);
        }
        AesCryptoProvider cryptoProvider = (AesCryptoProvider) cryptoServiceProvider;
        byte[] signature = cryptoProvider.sign(wrappedKey);
        return signature;
    }

    public TokenData getTokenData(TokenKey tokenKey) {
        // No root check here; the key is validated by shape only, so an unknown but positive id
        // returns whatever the repository gives, possibly null.
        if (tokenKey == null || tokenKey.getTokenId() <= 0L) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }
        final TokenData tokenData = tokenDao.getTokenData(tokenKey);
        return tokenData;
    }

    public TokenKey getTokenKeyForProvisionedToken(String tokenReferenceId) {
        checkForSuperUserAccess();
        TokenKey tokenKey = null;
        // A null reference skips the lookup and returns null.
        if (tokenReferenceId != null) {
            tokenKey = tokenDao.findTokenKeyByReference(tokenReferenceId);
        }
        return tokenKey;
    }

    /**
     * Must run before any repository, store or crypto use; the arguments are stored as given, with
     * no null checks.
     */
    public void init(final Context context, final TokenRepository tokenRepository,
            final TvlStore tvlStore, final CryptoEngine cryptoServiceProvider) {
        this.appContext = context;
        this.tokenDao = tokenRepository;
        this.tvlDao = tvlStore;
        this.cryptoServiceProvider = cryptoServiceProvider;
    }

    public boolean processReplenishmentResponse(final TokenKey tokenKey,
            TokenInfo tokenInfo) {
        boolean storeStatus = true;
        checkForSuperUserAccess();

        // An invalid or unknown key returns false rather than throwing, unlike the request
        // builders.
        if (tokenKey == null || tokenKey.getTokenId() <= 0L || tokenDao.getTokenData(tokenKey) == null) {
            return false;
        }

        final DynParams returnedDynParams = tokenInfo.getHceData().getDynParams();
        // The returned encKeyInfo is re-encrypted with the engine before storage; a null tokenInfo
        // or missing HCE data throws NullPointerException.
        byte[] encKeyInfoBytes = this.cryptoServiceProvider.encrypt(returnedDynParams.getEncKeyInfo().getBytes());

        CryptoParams cryptoParams = new CryptoParams();
        cryptoParams.setFirstArray(encKeyInfoBytes);
        storeStatus = storeDynamicData(tokenKey, returnedDynParams, cryptoParams);
        // The secure store call sits first in the expression, so it runs even when the first store
        // failed; the result is true only if both succeeded.
        storeStatus = storeSecureDynamicData(tokenKey, returnedDynParams) && storeStatus;
        // The count is incremented and then reset on the repository, in that order.
        tokenDao.incrementTokenCount(tokenKey);
        tokenDao.resetTokenCount(tokenKey);
        // Marks the token ACTIVE through the public method, which repeats the root and key checks
        // and can throw; its boolean result is not used.
        updateTokenStatus(tokenKey, TokenStatus.ACTIVE);
        return storeStatus;
    }

    /**
     * Convert the bytes from keyinfo buffer into EnrollDeviceCerts.
     * Read each byte and populate the eDC
     *
     * @param deviceId
     * @param certsTlv
     * @return the populated EnrollDeviceCerts
     */
    public EnrollDeviceCerts readTLV(final String deviceId, final byte[] certsTlv) {
        EnrollDeviceCerts enrollDeviceCerts = null;
        // A null or empty blob is rejected with IllegalArgumentException before any object is
        // built.
        if (certsTlv == null || certsTlv.length <= 0) {
            throw new IllegalArgumentException(decodeString(encodedStrings[789] - 1, encodedStrings[179] - 1, encodedStrings[42]));
        }
        enrollDeviceCerts = new EnrollDeviceCerts();
        enrollDeviceCerts.setDeviceId(deviceId);
        ByteArrayInputStream bytearrayinputstream = null;
        try {
            bytearrayinputstream = new ByteArrayInputStream(certsTlv);

            // Each record is a one-byte tag, a two-byte little-endian length, then that many value
            // bytes. For example, if the tag converts to 1, then 03 00 AA BB CC sets the integrity
            // key to AA BB CC.
            while (bytearrayinputstream.available() > 0) {

                byte[] tagType = new byte[1];
                bytearrayinputstream.read(tagType, 0, 1);
                int tag = SdkUtils.bytesToInt(tagType);

                // Length bytes go through byteArraytoInt, so 0x10 0x02 means 528 value bytes
                // follow.
                byte[] tagLengthBytes = new byte[2];
                bytearrayinputstream.read(tagLengthBytes, 0, 2);
                int tagLength = byteArraytoInt(tagLengthBytes);

                byte[] bytes = new byte[tagLength];
                bytearrayinputstream.read(bytes, 0, bytes.length);

                KeyType.values();
                // Tags 0 and 1 store raw key bytes, 2 and 3 store certificate ids as
                // platform-default strings; any other tag's value is consumed and ignored.
                switch(tag) {
                case 0:
                    enrollDeviceCerts.setConfidentialityKey(bytes);
                    break;
                case 1:
                    enrollDeviceCerts.setIntegrityKey(bytes);
                    break;
                case 2:
                    enrollDeviceCerts.setVisaIntegrityCertId(new String(bytes));
                    break;
                case 3:
                    enrollDeviceCerts.setVisaConfidentialityCertId(new String(bytes));
                    break;
                }
            }
        } finally {
            // Closing is done in finally so the stream is released whether parsing ends normally
            // or throws; a close failure is only logged.
            try {
                if (bytearrayinputstream != null){
                    bytearrayinputstream.close();
                }
            } catch (IOException e) {
                DebugLog.error(TAG, decodeString(408, encodedStrings[179] - 1, encodedStrings[20]));
            }
        }

        return enrollDeviceCerts;
    }

    public byte[] removeHeadings(byte[] encryptedData) {
        // Converts the bytes to text, deletes two marker strings wherever they occur and
        // Base64-decodes what remains.
        return Base64.decode(new String(encryptedData).replace(decodeString(141, encodedStrings[123], encodedStrings[93]), "")
                .replace(decodeString(encodedStrings[63], encodedStrings[123], encodedStrings[36]), ""));
    }

    public void resumeToken(TokenKey tokenKey) {
        checkForSuperUserAccess();
        // Short-circuits on a null key so the repository is not called; a false update result also
        // counts as failure.
        boolean isResumeSuccessful = tokenKey != null && tokenDao.updateTokenStatus(tokenKey, TokenStatus.ACTIVE.getValue());

        if (!isResumeSuccessful) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        } else {
            // Only a successful resume starts the replenishment service for the token.
            callReplenish(tokenKey);
        }
    }

    public TokenKey storeProvisionedToken(final ProvisionResponse provisionResponse,
            final String encryptedTokenInfoSecure) {
        checkForSuperUserAccess();
        TokenKey tokenKey = null;
        // A null response is logged and null is returned, with nothing stored and no scheduler set
        // up.
        if (provisionResponse == null) {
            DebugLog.error(TAG, decodeString(466, encodedStrings[16], encodedStrings[145]));
        } else {
            // The full response is encrypted as one blob, separately from the key and token info
            // fields encrypted below.
            byte[] secureTokenInfoBytes = getSecureTokenInfoEncryptedBytes(provisionResponse);
            TokenInfo tokenInfo = provisionResponse.getTokenInfo();
            byte[] keyInfo = tokenInfo.getHceData().getDynParams().getEncKeyInfo().getBytes();

            final String encTokenInfo = tokenInfo.getEncTokenInfo();
            // Key info goes into the first array and the encrypted token info into the fourth;
            // getSignature and processReplenishmentResponse read or replace the first array.
            byte[] encKeyInfo = this.cryptoServiceProvider.encrypt(keyInfo);
            byte[] encTokenData = this.cryptoServiceProvider.encrypt(encTokenInfo.getBytes());
            CryptoParams cryptoParams = new CryptoParams();
            cryptoParams.setFirstArray(encKeyInfo);
            cryptoParams.setFourthArray(encTokenData);
            // The returned TokenKey comes from the repository insert; the caller's
            // encryptedTokenInfoSecure is passed through unchanged.
            tokenKey = tokenDao.insertToken(provisionResponse, secureTokenInfoBytes, cryptoParams, encryptedTokenInfoSecure);
            // Set up after the insert, so a replenishment run can see the new token.
            SchedulerUtil.setupReplenishmentScheduler();
        }
        return tokenKey;
    }

    public void suspendToken(TokenKey tokenKey, UpdateReason updateReason) {
        checkForSuperUserAccess();
        // Uses the same null short-circuit and repository check as resumeToken, but writes the
        // SUSPENDED value and starts no replenishment.
        boolean isSuspendSuccessful = tokenKey != null && tokenDao.updateTokenStatus(tokenKey, TokenStatus.SUSPENDED.getValue());

        if (!isSuspendSuccessful) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }
    }

    public boolean updateCardMetaData(final CardMetadataUpdateResponse response) {
        checkForSuperUserAccess();
        // Returns the repository result directly; no token key is validated here.
        boolean updated = tokenDao.updatePaymentInstrument(response);
        return updated;
    }

    /**
     * Update token entry with the status
     */
    public boolean updateTokenStatus(final TokenKey tokenKey, final TokenStatus status) {
        // Runs the root check even when called internally from processReplenishmentResponse.
        checkForSuperUserAccess();
        if (tokenKey == null || tokenKey.getTokenId() <= 0L || tokenDao.getTokenData(tokenKey) == null) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }
        boolean statusUpdateSuccess = false;
        // Any exception from the repository leaves the result false and is not rethrown, so
        // callers see only the boolean.
        try {
            // delete token if status is NOT_FOUND or DELETED
            if (status == TokenStatus.DELETED || status == TokenStatus.NOT_FOUND) {
                statusUpdateSuccess = tokenDao.deleteToken(tokenKey);
            } else {
                // Other statuses are written using the enum's toString, whereas resumeToken and
                // suspendToken write getValue.
                statusUpdateSuccess = tokenDao.updateTokenStatus(tokenKey, status.toString());
            }
        } catch (Exception dbException) {
        }
        // The outcome is logged with the token key appended: info on success, warning on failure.
        if (statusUpdateSuccess) {
            DebugLog.info(TAG, decodeString(decodeKey - 3, encodedStrings[59], -encodedStrings[86]) + tokenKey);
        } else {
            DebugLog.warn(TAG, decodeString(415, encodedStrings[123], encodedStrings[155]) + tokenKey);
        }
        return statusUpdateSuccess;
    }


    /**
     * Signed delta table read by decodeString; every call site names its text by an offset into
     * this array, so inserting or removing entries shifts every later text.
     */
    private static final byte[] encodedStrings = {14, -24, -14, -75, 0, 0, 0, 0, -24, -9, 10, 36, -35, -2, -13, -2, 11, 3, -3, 6, 2, -19, 15, 24, 0, 0, 0, 0, -37, -2, -5, 1, 84, -68, 3, -19, 19, 65, -73, -10, 83, -87, 5, 3, 1, 7, 57, 14, -41, -37, -2, -5, 1, 84, -80, 15, -17, 17, -12, 8, -15, 15, -13, -1, 83, -77, -8, 2, -1, 84, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9, 0, 76, -79, -3, 82, -37, -40, -3, -4, -5, 75, -37, -8, 21, -11, 3, 5, 68, -52, 8, -10, -2, 18, 0, -2, -14, 0, 13, -15, 9, 76, -85, 5, 12, 3, -19, 15, 69, -84, 5, 4, 6, -9, 78, -83, -1, 19, -19, -1, 2, 83, -87, 14, -11, 12, 72, -84, 5, 4, 6, -9, 78, -41, 5, 10, 26, 0, 0, 0, 0, -21, -3, -2, -2, -5, 46, -35, -2, -13, -2, 11, 3, -3, 6, 2, -19, 15, 24, 0, 0, 0, 0, -12, 2, 63, -72, 13, -10, 18, 51, -53, 1, -14, 66, -51, -2, -17, 11, -6, 1, 64, -36, 13, -11, 4, 7, -9, 5, -10, 11, -20, -1, -10, 83, -77, 8, -15, 12, -7, 11, 68, -73, -10, 83, -79, 1, 2, -13, 89, -83, -2, 5, 0, 1, -3, -2, 15, 1, 68, -70, -9, -3, 82, -46, -33, 1, 65, -35, -28, -9, 14, 0, 6, -1, -10, 7, 69, -77, -2, 11, -1, 69, -79, 9, 70, -51, 15, -7, 29, 15, -24, 12, 8, -9, -6, 84, -73, -5, -5, -1, 2, -3, 8, 8, -9, -6, 84, -83, 11, -7, -6, 9, 8, 68, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9, 0, 76, -79, -3, 82, -69, -8, -3, -4, -5, -10, 0, -2, 16, -13, 19, -6, -9, 11, 4, -4, -2, -13, -2, -10, 0, -2, 16, -13, 19, -20, 10, 2, -7, 15, -4, -2, -13, -2, -36, -11, 12, 3, -13, 82, -69, -9, 11, -15, -7, 9, -4, 15, 1, 20, -17, -24, 12, 8, -9, -6, 43, -37, -5, -1, 2, -3, 8, 8, -9, -6, 84, -79, -3, 82, -82, 9, -10, 8, 39, -29, -19, 19, 65, -73, -10, 83, -78, -7, 9, 0, 5, 4, 6, -9, -5, -2, 5, 11, -13, -13, 10, 2, 14, -13, -13, 30, -2, 0, -2, -14, 0, -12, 26, -19, 15, -10, -1, 1, -6, 47, -69, -13, 0, 3, -3, 13, -85, 7, -5, -2, 18, 0, -2, -14, 0, 13, -15, 9, 75, 0, 1, -85, 5, 12, 3, -19, 15, 69, -84, 5, 4, 6, -9, 78, -83, -1, 19, -19, -1, 2, 83, -87, 14, -11, 12, 72, -84, 5, 4, 6, -9, 78, -41, 5, 10, 26, -2, 3, -7, 13, -10, 10, -6, 1, 28, -19, -14, 3, 1, 1, -5, 14, 69, -67, 2, -13, 0, -1, -5, 84, -66, -3, 69, -78, -7, 9, 0, 113, -22, 0, -2, -78, 15, -24, 12, 8, -9, -6, 43, -37, -5, -1, 2, -3, 8, 8, -9, -6, 82, -24, 26, -91, 113, -22, 0, 0, 0, -2, -63, -2, 0, -12, -6, 7, -6, 38, -39, 8, 11, -3, -13, 80, -24, 26, -2, -3, -62, 0, -11, -7, 8, 72, 3, -10, 34, -22, 0, 0, 0, -2, -76, 13, -12, 8, 67, -24, 26, -2, -3, -73, 13, -12, 8, 64, 3, -10, 34, -22, 0, 0, 0, -2, -65, -19, 0, 68, 16, -24, 26, -2, -3, -62, -19, 0, 68, 13, 3, -10, 34, -22, 0, 0, 0, -2, -67, -19, 8, 7, -9, 17, -19, 11, -6, 1, 42, -29, -19, 15, 67, -24, 26, -91, 113, -22, 0, 0, 0, 0, 0, -2, -75, -2, 1, -6, 12, 70, -24, 26, -2, -3, -64, -19, 8, 17, -14, -2, 1, -6, 12, 67, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -87, 20, 4, -17, 80, -24, 26, -2, -3, -64, -19, 8, 17, -26, 20, 4, -17, 77, 3, 24, -22, 0, 0, 0, -93, 81, 34, -22, 0, 0, 0, -2, -64, -7, -3, 0, 3, -5, 7, 38, -35, 0, -14, 13, -14, 0, 81, -24, 26, -91, 113, -22, 0, 0, 0, 0, 0, -2, -74, 3, -5, 9, 52, 15, -24, 26, -2, -3, -60, -3, 0, -14, 19, -13, 3, -5, 9, 52, 12, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -74, 3, -5, 9, 51, 16, -24, 26, -2, -3, -60, -3, 0, -14, 19, -13, 3, -5, 9, 51, 13, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -65, -6, -11, -5, 87, -24, 26, -2, -3, -60, -3, 0, -14, 19, -4, -6, -11, -5, 84, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -81, -1, 19, -19, 15, 67, -24, 26, -2, -3, -60, -3, 0, -14, 19, -20, -1, 19, -19, 15, 64, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -65, -12, -6, 7, -6, 2, -7, 87, -24, 26, -2, -3, -60, -3, 0, -14, 19, -4, -12, -6, 7, -6, 2, -7, 84, 3, -10, 34, -22, 0, 0, 0, 0, 0, -2, -78, 1, -4, -1, 19, -11, 41, -44, 11, -1, 67, -24, 26, -2, -3, -60, -3, 0, -14, 19, -17, 13, -12, 11, -1, 64, 3, 24, -22, 0, 0, 0, -93, 115, -22, 0, -93, 115, -115, 115, };
    /**
     * Used only in updateTokenStatus, where decodeKey minus 3 serves as a table offset.
     */
    private static int decodeKey = 99;

    // Rebuilds a string by walking the difference-encoded table from the given offset
    private static String decodeString(int offset, int seed, int lengthBase) {
        // The output always has lengthBase + 6 characters; for lengthBase 2 that is 8.
        int length = lengthBase + 6;
        // The first character is 123 minus seed; each later one is the previous value minus the
        // next table entry.
        int value = 123 - seed;
        // The index is pre-incremented in the loop, so deltas start at offset + 5: for offset 10
        // and length 8, entries 15 through 21 are subtracted.
        int index = offset + 4;
        byte[] source = encodedStrings;
        byte[] result = new byte[length];
        int count;
        if (source == null) {
            count = 0;
            value = index - value;
        } else {
            count = 0;
        }
        // Exits only through the return once length characters are written; an offset too close to
        // the table end throws ArrayIndexOutOfBoundsException.
        while (true) {
            index++;
            result[count] = (byte) value;
            if (++count == length) {
                // The high-byte constructor maps each byte to a char from 0 to 255, and intern
                // returns a shared canonical String.
                return new String(result, 0).intern();
            }
            value -= source[index];
        }
    }

}

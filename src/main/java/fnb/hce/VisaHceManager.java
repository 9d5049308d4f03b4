/*
 * Connects the app's command and event layer to the payment SDK for host card emulation on
 * Android. handleCommand dispatches incoming BaseEntity commands by entityType: device
 * registration, token provisioning, replenishment, token maintenance, security mode and purges.
 * Each command is answered by posting an Action on the EventBus. processApdu answers NFC reader
 * commands, using the security mode stored in the "hce" preferences and the status of the SDK's
 * selected card. Provisioned tokens that arrive before the device is enrolled wait in
 * pendingRecords until a registration succeeds. Replenishment is a round trip: a request is sent
 * out, a later hcereplenishment command processes the response and sends an acknowledgement, and
 * hcereplenishack ends with a notification service intent.
 */
package fnb.hce;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.pelvinex.cbp.external.aam.ReplenishAckRequest;
import com.pelvinex.cbp.external.aam.ReplenishRequest;
import com.pelvinex.cbp.external.aam.ReplenishResponse;
import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.common.EnrollDeviceCerts;
import com.pelvinex.cbp.external.common.HceData;
import com.pelvinex.cbp.external.common.IssuerCerts;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.external.common.UpdateReason;
import com.pelvinex.cbp.external.enp.EnrollDeviceResponse;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.sdk.facade.VisaPaymentSDK;
import com.pelvinex.cbp.sdk.facade.VisaPaymentSDKImpl;
import com.pelvinex.cbp.sdk.facade.data.ApduResponse;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.NotificationAction;
import com.pelvinex.cbp.sdk.facade.data.TokenData;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.data.VerifyingEntity;
import com.pelvinex.cbp.sdk.facade.data.VerifyingType;
import com.pelvinex.cbp.sdk.facade.error.CbpError;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.exception.DeviceIDValidationException;
import com.pelvinex.cbp.sdk.facade.exception.TokenInvalidException;

import fnb.json.JsonHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.itt.entity.BaseEntity;
import za.co.selvevo.connect.itt.hce.service.ApduService;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.ViewUtils;

/**
 * All state lives in public or private instance fields and has no locking. context must be
 * assigned before any call, because getSdk, the preference helpers and every intent-starting path
 * read it.
 */
public final class VisaHceManager {
    /**
     * Property names read from incoming BaseEntity objects and written into outgoing Action and
     * Intent extras. Changing a value changes the key the other side of each exchange must use.
     */
    private static final String K_TYPE = "type";
    private static final String K_PARENT = "parent";
    private static final String K_ACTION = "action";
    private static final String K_RESULT = "result";
    private static final String K_ID = "id";
    private static final String K_API = "api";
    private static final String K_PANENROLLMENTID = "panenrollmentid";
    private static final String K_CONFIRMTYPE = "confirmtype";
    private static final String K_COMMAND = "command";
    private static final String ME = "me";
    private static final String K_ERROR_MESSAGE = "errormessage";
    private static final String K_VPANENROLLMENTID = "vpanenrollmentid";
    private static final String K_PROVISIONTOKENRESPONSE = "provisiontokenresponse";
    /**
     * K_PROVISIONTOKENID and K_PROVISIONED_TOKEN_ID hold the same string, so the replenish and
     * maintenance branches read the same property.
     */
    private static final String K_PROVISIONTOKENID = "provisiontokenid";
    private static final String K_ACTIVATE = "activate";
    private static final String ACT_REGISTER = "hceregister";

    /**
     * Keys inside the "hce" preferences file. KEY_SECURITY holds the mode that getSecurityMode
     * returns to processApdu. KEY_SEC_TYPE is the type sent with passcode requests. KEY_UCN is
     * written during registration.
     */
    private static final String KEY_SECURITY = "sec";
    private static final String KEY_UCN = "ucn";
    private static final String KEY_SEC_TYPE = "sec_type";
    private static final String PREF_HCE = "hce";
    private static final String K_SECURITY = "security";
    private static final String K_SECURITY_TYPE = "securitytype";
    private static final String K_REASONCODE = "reasoncode";
    private static final String K_REASON = "reason";

    private static final String TAG = VisaHceManager.class.getSimpleName();

    /**
     * ACT_* values are compared with BaseEntity.entityType in handleCommand. ACT_TOKEN_REPLENISH
     * is instead the type placed on outgoing replenish requests.
     */
    private static final String ACT_TOKEN = "hcetoken";

    private static final String ACT_REPLENISHMENT = "hcereplenish";
    private static final String K_REPLENISH_TOKEN_KEY = "tokenkey";
    private static final String K_REPLENISH_RESPONSE = "replenishresponse";
    private static final String ACT_REPLENISH = "hcestartreplenish";
    private static final String ACT_REPLENISH_ALL = "hcestartreplenishall";
    private static final String K_REPLENISH_REQUEST = "replenishrequest";
    private static final String K_REPLENISH_ACK_REQUEST = "replenishackrequest";
    private static final String ACT_TOKEN_REPLENISH = "fester.hce.replenish.token";
    private static final String ACT_REPLENISH_ACK = "hcereplenishack";
    /**
     * Android Vibrator patterns: the first entry is the delay before starting, then the entries
     * alternate on and off times in milliseconds. LONG_PATTERN is 0, 105, 70, 105 (two buzzes with
     * a 70 ms gap); SHORT_PATTERN is a single 105 ms buzz.
     */
    public static final long[] LONG_PATTERN = new long[]{0, 35 * 3, 35 * 2, 35 * 3};
    public static final long[] SHORT_PATTERN = new long[]{0, 35 * 3};
    private static final String ACT_SECURITY = "hcesecurity";
    private static final String ACT_RESTORE_DEFAULT = "hcerestoredefault";
    private static final String K_PROVISIONED_TOKEN_ID = "provisiontokenid";
    private static final String KEY_DEFAULT_PROVISION_TOKEN_ID = "default_provision_token_id";
    private static final String K_DEVICE_ID = "deviceid";
    private static final String K_DSK_JWE = "dskjwe";
    private static final String K_ENC_CERT = "enccert";
    private static final String K_ENC_KEY_JWE = "enckeyjwe";

    private static final String K_SIGN_CERT = "signcert";
    private static final String K_SIGN_KEY_JWE = "signkeyjwe";
    private static final String K_ENROLLSOURCE = "enrollresponse";
    private static final String ACT_MAINTENANCE = "hcemaintenance";
    private static final String ACT_ALLOW_HCE = "hceallow";
    private static final String ACT_TOKEN_PURGE = "hcepurgetokens";
    private static final String ACT_PURGE = "hcepurge";

    /**
     * Action and extra names of the service intent built by sendReplenishNotification. TOKEN_KEY
     * carries the TokenKey, and TOKEN_STATUS carries a failure reason when there is one.
     */
    private static final String VISA_SDK_NOTIFICATION = "com.pelvinex.cbp.action.VISA_SDK_NOTIFICATION";
    private static final String VISA_SDK_NOTIFICATION_ACTION =
            "com.pelvinex.cbp.action.VISA_SDK_NOTIFICATION_ACTION";
    private static final String TOKEN_KEY = "TOKEN_KEY";
    private static final String TOKEN_STATUS = "TOKEN_STATUS";
    public Context context;

    /**
     * Two status bytes that processApdu returns, without calling the SDK, when
     * isSelectedCardActive reports false.
     */
    private byte[] notSatisfiedStatus = new byte[]{
            (byte) 0x69, (byte) 0x86
    };
    /**
     * Provisioning requests received while hasEnrollCerts was false. They are confirmed in arrival
     * order and cleared only after a successful registration, so after a failed registration they
     * stay queued for the next attempt.
     */
    private List<ProvisionRecord> pendingRecords = new ArrayList<ProvisionRecord>();
    /**
     * Set to true when an hceallow command is handled; no path in this class sets it back to
     * false.
     */
    public boolean hceAllowed = false;
    /**
     * When true, processApdu skips the security-mode checks. It marks CVM verified only while the
     * app is in the foreground; otherwise it passes the SDK's existing verification flag on
     * unchanged.
     */
    public boolean cvmRequired;

    /**
     * A token the server provisioned before the device was enrolled; confirmed after registration.
     */
    static final class ProvisionRecord {
        /**
         * activate holds the raw property text, and confirmProvision selects the card only when it
         * equals "true". confirmType and vPanEnrollmentId are echoed back in the token
         * confirmation.
         */
        final String confirmType;
        final String vPanEnrollmentId;
        final String provisionTokenResponse;
        final String activate;

        ProvisionRecord(String confirmType, String vPanEnrollmentId, String provisionTokenResponse,
                        String activate) {
            this.confirmType = confirmType;
            this.vPanEnrollmentId = vPanEnrollmentId;
            this.provisionTokenResponse = provisionTokenResponse;
            this.activate = activate;
        }
    }

    /**
     * Last failure messages. sdkError and initError come from getSdk and are never cleared here;
     * certError comes from hasEnrollCerts and is reset to "" when certificates are found.
     */
    public String sdkError = "";
    public String initError = "";
    public String certError = "";

    /**
     * Returns null when context is null or getInstance throws, recording the message in sdkError.
     * A failure of initialize only sets initError and does not stop the getInstance attempt.
     */
    public VisaPaymentSDK getSdk() {
        if (context != null) {
            try {
                // initialize runs on every getSdk call, so each SDK operation in this class first
                // passes through it.
                VisaPaymentSDKImpl.initialize(context);
            } catch (Throwable e) {
                initError = e.getMessage();
            }
            try {
                return VisaPaymentSDKImpl.getInstance();
            } catch (Throwable e) {
                sdkError = e.getMessage();
            }
        } else sdkError = "Context is null";
        return null;
    }

    public static void noOp() {
    }

    public static void noOpHook() {
    }

    public static void noOpCallback() {
    }

    /**
     * Posts CM_HCE_TOKEN_CONFIRM. parent carries the provisioned token id, id carries the SDK's
     * numeric token id as text, and result is "true" or "false".
     */
    private static void sendTokenConfirm(String confirmType, String parent, String tokenId,
                                         String api, String panEnrollmentId, String result) {
        EventBus.getInstance().post(
                new Action(ActionType.CM_HCE_TOKEN_CONFIRM)
                        .withString(K_TYPE, confirmType)
                        .withString(K_PARENT, parent)
                        .withString(K_ID, tokenId)
                        .withString(K_API, api)
                        .withString(K_PANENROLLMENTID, panEnrollmentId)
                        .withString(K_RESULT, result));
    }

    /**
     * The provisioned token id goes out under parent and the maintenance code (such as "USE" or
     * "ACT") under action.
     */
    private static void sendMaintenanceConfirm(String confirmType, String provisionTokenId,
                                               String statusText, String result) {
        EventBus.getInstance().post(
                new Action(ActionType.CM_HCE_MAINTENANCE_CONFIRM)
                        .withString(K_TYPE, confirmType)
                        .withString(K_PARENT, provisionTokenId)
                        .withString(K_ACTION, statusText)
                        .withString(K_RESULT, result));
    }

    /**
     * Posts exactly one maintenance confirmation on every path and returns the same outcome. It
     * returns true only if the token was found, the SDK was available and selectCard returned
     * normally. For example, an unknown id makes findTokenKey return null, so "false" is posted
     * and false is returned.
     */
    private boolean selectAndConfirm(String statusText, String provisionTokenId,
                                     String confirmType) {
        try {
            boolean selected;
            TokenKey tokenKey = findTokenKey(provisionTokenId);
            if (tokenKey != null) {
                VisaPaymentSDK sdk = getSdk();
                if (sdk != null) {
                    sdk.selectCard(tokenKey);
                    selected = true;
                } else selected = false;
            } else selected = false;
            sendMaintenanceConfirm(confirmType, provisionTokenId, statusText,
                    String.valueOf(selected));
            return selected;
        } catch (Throwable e) {
            // Reached when the lookup or the select throws. The confirmation still goes out so the
            // other side always gets an answer.
            sendMaintenanceConfirm(confirmType, provisionTokenId, statusText, "false");
        }
        return false;
    }

    /**
     * Linear scan over all SDK tokens; when ids repeat, the first match wins. A blank id or a
     * missing SDK gives null without scanning.
     */
    private TokenKey findTokenKey(String provisionTokenId) {
        TokenKey tokenKey = null;

        if (ViewUtils.isNotBlank(provisionTokenId)) {
            VisaPaymentSDK sdk = getSdk();
            if (sdk != null) {
                List<TokenData> listTokenData = sdk.getAllTokenData();
                for (TokenData tokenData : listTokenData) {
                    if (provisionTokenId.equals(tokenData.getVProvisionedTokenID())) {
                        tokenKey = tokenData.getTokenKey();
                        break;
                    }
                }
            }
        }
        return tokenKey;
    }

    /**
     * Builds the SDK's replenish request for one token and sends it out as JSON, together with the
     * token key and the provisioned token id. The answer is expected back as an hcereplenishment
     * command carrying the same tokenkey JSON. A null key, missing SDK or null request sends
     * nothing. An invalid token produces a failure notification instead.
     */
    public void replenishToken(TokenKey tokenKey) {
        if (tokenKey != null) {
            VisaPaymentSDK sdk = getSdk();
            if (sdk != null) {
                try {
                    TokenData tokenData = sdk.getTokenData(tokenKey);
                    final String parent = tokenData.getVProvisionedTokenID();

                    ReplenishRequest replenishRequest = sdk.constructReplenishRequest(tokenKey);
                    if (replenishRequest != null) {
                        // The encryption metadata is cleared before serialization, so it is left
                        // out of the JSON that is sent.
                        replenishRequest.setEncryptionMetaData(null);
                        JsonHelper jsonHelper = new JsonHelper();
                        String replenishRequestStr = jsonHelper.toJson(replenishRequest,
                                ReplenishRequest.class);
                        String tokenKeyStr = jsonHelper.toJson(tokenKey, TokenKey.class);

                        // The application's online flag chooses the route. Online, the request
                        // goes on the EventBus. Offline, the app is refreshed and the CM service
                        // is started with the same fields and command code 1555.
                        boolean online = ((FNBApp) context.getApplicationContext()).online;
                        if (online) {
                            EventBus.getInstance().post(
                                    new Action(ActionType.CM_HCE_TOKEN_REPLENISH).withString(K_TYPE,
                                            ACT_TOKEN_REPLENISH).withString(K_PARENT, parent)
                                            .withString(K_REPLENISH_TOKEN_KEY, tokenKeyStr)
                                            .withString(K_REPLENISH_REQUEST, replenishRequestStr));
                        } else {
                            ((FNBApp) context.getApplicationContext()).refresh();
                            context.startService(new Intent(context, CM.class).putExtra(
                                    K_COMMAND, 1555).putExtra(K_TYPE,
                                    ACT_TOKEN_REPLENISH).putExtra(K_PARENT, parent).putExtra(
                                    K_REPLENISH_TOKEN_KEY, tokenKeyStr).putExtra(K_REPLENISH_REQUEST,
                                    replenishRequestStr));
                        }
                    }
                } catch (TokenInvalidException e) {
                    sendReplenishNotification(false, tokenKey, e.getMessage());
                }
            }
        }
    }

    /**
     * The -1 repeat index plays the pattern once. Any exception, including a null context, is
     * swallowed, so vibration never interrupts the caller.
     */
    public void vibrate(long[] pattern) {
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null)
                v.vibrate(pattern, -1);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns the response bytes for one reader command, or null to send no answer. With no SDK
     * the process is killed. Next the CVM state is set from cvmRequired or the stored security
     * mode. Only then is the selected card checked and the command passed to the SDK. For example,
     * with mode "sec.unlock", a secure keyguard and an unlocked screen, CVM is marked verified by
     * passcode and the command reaches the SDK.
     */
    public byte[] processApdu(byte commandApdu[], Bundle extras) {
        byte[] responseApdu = null;
        ApduResponse apduResponse = null;
        long tic = System.currentTimeMillis();
        VisaPaymentSDK sdk = getSdk();
        if (sdk == null) {
            Context applicationContext = context.getApplicationContext();
            FNBApp.killProcess();
        } else {
            // An empty or unrecognised mode reaches the final else of this chain and returns null,
            // unless cvmRequired is set.
            String security = getSecurityMode();
            if (cvmRequired) {
                boolean isForeground = ((FNBApp) context.getApplicationContext()).foreground;
                if (isForeground) {
                    sdk.setCvmVerified(true);
                    sdk.setCvmVerificationMode(new CvmMode(VerifyingEntity.MOBILE_APP,
                            VerifyingType.ONLINE_PIN));
                }
            } else if (!cvmRequired && "sec.password".equals(security)) {
                // Password mode with CVM not required never answers the reader.
                return responseApdu;
            } else if ("sec.unlock".equals(security)) {
                // Unlock mode: the device must have a secure lock and must not be locked right
                // now.
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                        Context.KEYGUARD_SERVICE);
                // isKeyguardSecure exists only from API 16, so older devices count as having no
                // secure lock.
                boolean keyguardSecure = Build.VERSION.SDK_INT >= 16 && keyguardManager.isKeyguardSecure();
                if (!keyguardSecure) {
                    // With no secure lock, a passcode request is sent only when a security type
                    // was stored at registration. Online it goes as an event; offline the CM
                    // service is started with command code 1552. The reader gets no answer either
                    // way.
                    String type = context.getSharedPreferences(PREF_HCE,
                            Context.MODE_PRIVATE).getString(KEY_SEC_TYPE, "");
                    if (ViewUtils.isNotBlank(type)) {
                        boolean online = ((FNBApp) context.getApplicationContext()).online;
                        if (online) {
                            EventBus.getInstance().post(
                                    new Action(ActionType.CM_HCE_SECURITY_PASSCODE).withString(K_PARENT,
                                            ME).withString(K_TYPE, type));
                        } else {
                            ((FNBApp) context.getApplicationContext()).refresh();
                            context.startService(new Intent(context, CM.class).putExtra(
                                    K_COMMAND, 1552).putExtra(K_PARENT, ME)
                                    .putExtra(K_TYPE, type));
                        }
                    }
                    return responseApdu;
                } else {
                    // The lock screen is showing, so the command is refused until the user
                    // unlocks.
                    boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
                    if (inKeyguardRestrictedInputMode) {
                        return responseApdu;
                    } else {
                        sdk.setCvmVerified(true);
                        sdk.setCvmVerificationMode(new CvmMode(VerifyingEntity.MOBILE_APP,
                                VerifyingType.PASSCODE));
                    }
                }
            } else if ("sec.screen".equals(security)) {
                // Screen mode explicitly marks CVM as not verified and still lets the transaction
                // proceed.
                sdk.setCvmVerified(false);
            } else return responseApdu;

            boolean satisfied = isSelectedCardActive();
            if (satisfied) {
                try {
                    // An SDK exception leaves apduResponse null, so the method ends by returning
                    // null.
                    apduResponse = sdk.processCommandApdu(commandApdu, extras, sdk.isCvmVerified());
                } catch (Throwable t) {
                }
                CbpError error = apduResponse != null ? apduResponse.getCbpError() : null;
                // An answer that would ask for CVM is dropped, so the reader gets nothing instead
                // of the SDK's error response.
                if (error != null &&
                        error.getErrorCode() == SDKErrorType.CVM_VERIFICATION_REQUIRED.getCode()) {
                    // The applet requires CVM but no verification mode has been set yet
                    return responseApdu;
                }
            } else responseApdu = notSatisfiedStatus;
            long toc = System.currentTimeMillis();
            if (apduResponse != null) {
                responseApdu = apduResponse.getApduData();
            }

        }
        return responseApdu;
    }

    /**
     * Always returns null. hceallow only sets the flag. register, token and replenish form one
     * else-if chain, and the later checks are separate ifs; since entityType can equal only one
     * constant, at most one branch runs. Every branch except the replenish ones answers through
     * the EventBus.
     */
    @TargetApi(19)
    public Event handleCommand(BaseEntity baseEntity) {
        if (ACT_ALLOW_HCE.equals(baseEntity.entityType)) {
            hceAllowed = true;
        } else {
            JsonHelper jsonHelper = new JsonHelper();
            if (ACT_REGISTER.equals(baseEntity.entityType)) {
                boolean success = false;
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                VisaPaymentSDK sdk = getSdk();
                if (sdk != null) {
                    try {
                        String deviceId = baseEntity.getProperty(K_DEVICE_ID, "");
                        String dskJwe = baseEntity.getProperty(K_DSK_JWE, "");
                        String encCert = baseEntity.getProperty(K_ENC_CERT, "");

                        // Rebuilds PEM line breaks from space-separated text. For example,
                        // "-----BEGIN CERTIFICATE----- MIIB -----END CERTIFICATE-----" first
                        // becomes
                        // "-----BEGIN\nCERTIFICATE-----\nMIIB\n-----END\nCERTIFICATE-----". The
                        // second replace then puts back the space inside the BEGIN and END lines.
                        encCert = encCert.replace(" ", "\n");
                        encCert = encCert.replace("\nCERTIFICATE",  " CERTIFICATE");

                        String encKeyJwe = baseEntity.getProperty(K_ENC_KEY_JWE, "");
                        String signCert = baseEntity.getProperty(K_SIGN_CERT, "");

                        signCert = signCert.replace(" ", "\n");
                        signCert = signCert.replace("\nCERTIFICATE",  " CERTIFICATE");

                        String signKeyJwe = baseEntity.getProperty(K_SIGN_KEY_JWE, "");
                        String enrollSource = baseEntity.getProperty(K_ENROLLSOURCE, "");

                        String secretType = baseEntity.getProperty(K_SECURITY_TYPE, "");
                        // The ucn and security type are saved before the other fields are checked,
                        // so even a registration that fails overwrites them.
                        String secretCodeUcn = baseEntity.getProperty("ucn", "");

                        SharedPreferences preferences =
                                context.getSharedPreferences(PREF_HCE, Context.MODE_APPEND);
                        Editor editor = preferences.edit();

                        SharedPreferences preferences1 =
                                context.getSharedPreferences(PREF_HCE, Context.MODE_APPEND);
                        Editor editor1 = preferences1.edit();

                        editor.putString(KEY_UCN, secretCodeUcn);
                        editor.commit();
                        editor1.putString(KEY_SEC_TYPE, secretType);
                        editor1.commit();

                        // All seven values must be non-blank; if any is blank, no SDK call is made
                        // and the confirmation reports "false".
                        if (ViewUtils.isNotBlank(deviceId) && ViewUtils.isNotBlank(dskJwe) &&
                                ViewUtils.isNotBlank(encCert) && ViewUtils.isNotBlank(encKeyJwe) &&
                                ViewUtils.isNotBlank(signCert) && ViewUtils.isNotBlank(signKeyJwe) &&
                                ViewUtils.isNotBlank(enrollSource)) {
                            try {
                                sdk.setDeviceId(deviceId);
                            } catch (DeviceIDValidationException e) {
                                // An invalid device id returns at once, so no
                                // CM_HCE_REGISTER_CONFIRM is posted and pending provisions stay
                                // queued.
                                return null;
                            }
                            // Order used: device id, DSK, issuer device keys, then the enrollment
                            // response. success is set only when every step returns without
                            // throwing.
                            sdk.onBoardDSK(dskJwe.getBytes(StandardCharsets.UTF_8));
                            IssuerCerts issuerCerts = new IssuerCerts();
                            issuerCerts.setDeviceID(deviceId.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setEncExponent(encKeyJwe.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setSignExponent(signKeyJwe.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setEncCert(encCert.getBytes(StandardCharsets.UTF_8));
                            issuerCerts.setSignCert(signCert.getBytes(StandardCharsets.UTF_8));
                            sdk.onBoardDeviceKeys(issuerCerts);

                            sdk.getCerts();

                            EnrollDeviceResponse response = jsonHelper.fromJson(enrollSource,
                                    EnrollDeviceResponse.class);
                            sdk.processEnrollDeviceresponse(response);
                            success = true;
                        }
                    } catch (Throwable t) {
                    }
                }
                // Posted on every path past the device id check, including when no SDK was
                // available.
                String legacyRegistered = String.valueOf(success);
                EventBus
                        .getInstance()
                        .post(
                                new Action(ActionType.CM_HCE_REGISTER_CONFIRM)
                                        .withString(K_TYPE, confirmType)
                                        .withString(K_RESULT, legacyRegistered));
                // Queued provisions are confirmed only now, because storing a token is expected to
                // follow enrollment; each one posts its own token confirmation.
                if (success) {
                    for (ProvisionRecord pendingRecord : pendingRecords)
                        confirmProvision(pendingRecord);
                    pendingRecords.clear();
                }
            } else if (ACT_TOKEN.equals(baseEntity.entityType)) {
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                String vPanEnrollmentId = baseEntity.getProperty(K_VPANENROLLMENTID, "");
                String provisionTokenResponse = baseEntity.getProperty(
                        K_PROVISIONTOKENRESPONSE, "");
                String pushcode = baseEntity.getProperty(K_ACTIVATE, "");
                ProvisionRecord provisionRecord = new ProvisionRecord(confirmType, vPanEnrollmentId,
                        provisionTokenResponse, pushcode
                );

                // Enrollment is judged by whether the SDK can return its enrollment certificates.
                boolean enrolled = hasEnrollCerts();

                if (enrolled) {
                    confirmProvision(provisionRecord);
                } else pendingRecords.add(provisionRecord);
            } else if (ACT_REPLENISH.equals(baseEntity.entityType)) {
                // Replenishes every token whose provisioned id equals the given one, not just the
                // first match.
                final String parent = baseEntity.getProperty(K_PROVISIONTOKENID, "");
                VisaPaymentSDK sdk = getSdk();
                if (sdk != null) {
                    List<TokenData> listTokenData = sdk.getAllTokenData();
                    for (TokenData tokenData : listTokenData) {
                        if (tokenData.getVProvisionedTokenID().equals(parent)) {
                            replenishToken(tokenData.getTokenKey());
                        }
                    }
                }
            }
            // Only tokens whose SDK status maps to ACTIVE are replenished. An unknown status code
            // is treated as NOT_FOUND and skipped.
            if (ACT_REPLENISH_ALL.equals(baseEntity.entityType)) {
                VisaPaymentSDK sdk = getSdk();
                if (sdk != null) {
                    List<TokenData> listTokenData = sdk.getAllTokenData();
                    for (TokenData tokenData : listTokenData) {
                        TokenKey tokenKey = tokenData.getTokenKey();
                        int status = sdk.getTokenStatus(tokenKey);
                        TokenStatus tokenStatus = TokenStatus.getTokenStatus(status);
                        if (tokenStatus == null) tokenStatus = TokenStatus.NOT_FOUND;
                        if (isActive(tokenStatus)) replenishToken(tokenKey);
                    }
                }
            }

            // Second leg of replenishment: the server's answer to a request sent by
            // replenishToken. The tokenkey JSON identifies the local token, and the incoming
            // confirmType is reused as the type of the acknowledgement.
            if (ACT_REPLENISHMENT.equals(baseEntity.entityType)) {
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                String replenishResponse = baseEntity.getProperty(K_REPLENISH_RESPONSE, "");

                String tokenKeyParam = baseEntity.getProperty(K_REPLENISH_TOKEN_KEY, "");
                String hceResult = baseEntity.getProperty(K_RESULT, "");
                String errorMessage = baseEntity.getProperty(K_ERROR_MESSAGE, "");
                final ReplenishResponse response = jsonHelper.fromJson(replenishResponse,
                        ReplenishResponse.class);

                final TokenKey tokenKey = jsonHelper.fromJson(tokenKeyParam, TokenKey.class);
                VisaPaymentSDK sdk = getSdk();
                if (sdk != null) {
                    TokenData tokenData = sdk.getTokenData(tokenKey);
                    final String parent = tokenData.getVProvisionedTokenID();
                    // Only the exact text "true" counts as success. Anything else sends a failure
                    // notification with the incoming error message.
                    if (hceResult.equals("true")) {
                        boolean processed = false;
                        try {
                            processed = sdk.processReplenishmentResponse(tokenKey, response.getTokenInfo());
                            // When the SDK reports the response was not processed, nothing is
                            // posted and no notification is sent.
                            if (processed) {

                                VisaPaymentSDK sdk1 = getSdk();
                                if (sdk1 != null) {

                                    try {
                                        // The acknowledgement is posted on the EventBus whatever
                                        // the online flag says. Its outcome comes back as an
                                        // hcereplenishack command.
                                        ReplenishAckRequest replenishAckRequest = sdk1.constructReplenishAcknowledgementRequest(tokenKey);
                                        if (replenishAckRequest != null) {

                                            JsonHelper jsonHelper1 = new JsonHelper();
                                            String replenishAckRequestStr = jsonHelper1.toJson(
                                                    replenishAckRequest, ReplenishAckRequest.class);
                                            String tokenKeyStr = jsonHelper1.toJson(tokenKey, TokenKey.class);

                                            EventBus.getInstance().post(
                                                    new Action(ActionType.CM_HCE_TOKEN_REPLENISH_ACK)
                                                            .withString(K_TYPE, confirmType)
                                                            .withString(K_PARENT, parent)
                                                            .withString(K_REPLENISH_TOKEN_KEY, tokenKeyStr)
                                                            .withString(K_REPLENISH_ACK_REQUEST,
                                                                    replenishAckRequestStr));

                                        }
                                    } catch (TokenInvalidException e) {
                                        sendReplenishNotification(false, tokenKey, e.getMessage());
                                    }
                                }
                            }
                        } catch (TokenInvalidException e) {
                            // Any failure while processing the response or building the
                            // acknowledgement ends in a failure notification carrying the
                            // exception message.
                            sendReplenishNotification(false, tokenKey, e.getMessage());
                        } catch (Exception e) {
                            sendReplenishNotification(false, tokenKey, e.getMessage());
                        }
                    } else
                        sendReplenishNotification(false, tokenKey, errorMessage);
                }
            }
            // Final leg: the server's answer to the acknowledgement turns into a success or
            // failure notification.
            if (ACT_REPLENISH_ACK.equals(baseEntity.entityType)) {
                String tokenKeyParam = baseEntity.getProperty(K_REPLENISH_TOKEN_KEY, "");
                String hceResult = baseEntity.getProperty(K_RESULT, "");
                String errorMessage = baseEntity.getProperty(K_ERROR_MESSAGE, "");
                TokenKey tokenKey = jsonHelper.fromJson(tokenKeyParam, TokenKey.class);
                if (hceResult.equals("true"))
                    sendReplenishNotification(true, tokenKey, null);
                else
                    sendReplenishNotification(false, tokenKey, errorMessage);
            }
            // The action property, held in parent, selects the operation. SUS suspends with a
            // reason, RES resumes, DEL deletes, USE selects the card, and DEF selects it and
            // remembers it as the default. A blank or unknown code posts nothing.
            if (ACT_MAINTENANCE.equals(baseEntity.entityType)) {
                String parent = baseEntity.getProperty(K_ACTION, "");
                String vProvisionedTokenID = baseEntity.getProperty(K_PROVISIONED_TOKEN_ID, "");
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");

                if (ViewUtils.isNotBlank(parent)) {
                    if ("SUS".equals(parent)) {
                        String reasonDesc = baseEntity.getProperty(K_REASON, "");
                        String reasonCode = baseEntity.getProperty(K_REASONCODE, "");
                        // SUS, RES and DEL each post "true" and return on success. Otherwise,
                        // including a missing token, a missing SDK or an exception, they fall
                        // through to a single "false" confirmation.
                        try {
                            TokenKey tokenKey = findTokenKey(vProvisionedTokenID);
                            if (tokenKey != null) {
                                VisaPaymentSDK sdk = getSdk();
                                if (sdk != null) {
                                    UpdateReason updateReason = new UpdateReason();
                                    updateReason.setReasonCode(reasonCode);
                                    updateReason.setReasonDesc(reasonDesc);
                                    sdk.suspendToken(tokenKey, updateReason);
                                    sendMaintenanceConfirm(confirmType, vProvisionedTokenID,
                                            parent, "true");
                                    return null;
                                }
                            }
                        } catch (Throwable t) {
                        }
                        sendMaintenanceConfirm(confirmType, vProvisionedTokenID, parent, "false");
                    } else if ("RES".equals(parent)) {
                        try {
                            TokenKey tokenKey = findTokenKey(vProvisionedTokenID);
                            if (tokenKey != null) {
                                VisaPaymentSDK sdk = getSdk();
                                if (sdk != null) {
                                    sdk.resumeToken(tokenKey);
                                    sendMaintenanceConfirm(confirmType, vProvisionedTokenID,
                                            parent, "true");
                                    return null;
                                }
                            }
                        } catch (Throwable t) {
                        }
                        sendMaintenanceConfirm(confirmType, vProvisionedTokenID, parent, "false");
                    } else if ("DEL".equals(parent)) {
                        try {
                            TokenKey tokenKey = findTokenKey(vProvisionedTokenID);
                            if (tokenKey != null) {
                                VisaPaymentSDK sdk = getSdk();
                                if (sdk != null) {
                                    sdk.deleteToken(tokenKey);
                                    sendMaintenanceConfirm(confirmType, vProvisionedTokenID,
                                            parent, "true");
                                    return null;
                                }
                            }
                        } catch (Throwable t) {
                        }
                        sendMaintenanceConfirm(confirmType, vProvisionedTokenID, parent, "false");
                    } else if ("USE".equals(parent)) {
                        selectAndConfirm(parent, vProvisionedTokenID, confirmType);
                    } else if ("DEF".equals(parent)) {
                        // The default is stored only after the card was actually selected, so a
                        // failed DEF leaves the old default in place.
                        boolean selected =
                                selectAndConfirm(parent, vProvisionedTokenID, confirmType);
                        if (selected)
                            saveDefaultTokenId(vProvisionedTokenID);
                    }
                }
            }
            // A blank mode is rejected with "false" and leaves the stored mode unchanged.
            if (ACT_SECURITY.equals(baseEntity.entityType)) {
                String security = baseEntity.getProperty(K_SECURITY, "");
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                if (ViewUtils.isNotBlank(security)) {
                    SharedPreferences preferences =
                            context.getSharedPreferences(PREF_HCE, Context.MODE_APPEND);
                    Editor editor = preferences.edit();
                    editor.putString(KEY_SECURITY, security);
                    editor.commit();
                    sendSecurityConfirm(confirmType, security, "true");
                } else sendSecurityConfirm(confirmType, security, "false");
            }
            // Reselects the remembered default when the SDK's selected card maps to a different
            // provisioned id. For example, stored "A" and selected "B" selects A and confirms with
            // action "ACT". Selected "A", or no selection (getDefaultTokenId gives ""), posts
            // nothing.
            if (ACT_RESTORE_DEFAULT.equals(baseEntity.entityType)) {
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                SharedPreferences preferences = context.getSharedPreferences(PREF_HCE,
                        Context.MODE_PRIVATE);
                String tokenId = preferences.getString(KEY_DEFAULT_PROVISION_TOKEN_ID, null);
                if (ViewUtils.isNotBlank(confirmType) && ViewUtils.isNotBlank(tokenId)) {
                    String selected = getDefaultTokenId();
                    if (ViewUtils.isNotBlank(selected) && !selected.equals(tokenId))
                        selectAndConfirm("ACT", tokenId, confirmType);
                }
            }
            // The purge confirmation is posted before any kill or restart is requested. "kill"
            // ends the process, "killresurrect" restarts the app, and any other action leaves it
            // running.
            if (ACT_PURGE.equals(baseEntity.entityType)) {
                String action = baseEntity.getProperty(K_ACTION, "");
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                boolean purged = purgeLocalData(context);
                EventBus.getInstance().post(new Action(ActionType.CM_HCE_PURGE_CONFIRM)
                        .withString(K_TYPE, confirmType).withString(K_RESULT, String.valueOf(purged)));
                Context applicationContext = context.getApplicationContext();
                FNBApp fnbApp = (FNBApp) applicationContext;
                if ("kill".equals(action))
                    FNBApp.killProcess();
                else if ("killresurrect".equals(action))
                    fnbApp.restartApp();
            }
            // Reports "true" whenever the SDK was available and no call threw, even when there
            // were no tokens to delete.
            if (ACT_TOKEN_PURGE.equals(baseEntity.entityType)) {
                String confirmType = baseEntity.getProperty(K_CONFIRMTYPE, "");
                boolean purged = false;
                try {
                    VisaPaymentSDK sdk = getSdk();
                    if (sdk != null) {
                        boolean exist = sdk.tokensExist();
                        if (exist)
                            sdk.deleteAllTokensLocally();
                        purged = true;
                    }
                } catch (Throwable t) {
                }
                String purgedText = String.valueOf(purged);
                EventBus
                        .getInstance()
                        .post(
                                new Action(ActionType.CM_HCE_PURGE_TOKENS_CONFIRM)
                                        .withString(K_TYPE, confirmType)
                                        .withString(K_RESULT, purgedText));
            }
        }
        return null;
    }

    /**
     * The package restriction limits the service intent to this app. TOKEN_STATUS is added only
     * when a reason is given, so success and a null error message both omit it.
     */
    private void sendReplenishNotification(boolean success, TokenKey tokenKey, String failReason) {
        Intent replenishNotification = new Intent(VISA_SDK_NOTIFICATION);
        replenishNotification.putExtra(TOKEN_KEY, tokenKey);
        if (success)
            replenishNotification.putExtra(VISA_SDK_NOTIFICATION_ACTION,
                    NotificationAction.ACTION_REPLENISH_SUCCESS.getCode());
        else {
            replenishNotification.putExtra(VISA_SDK_NOTIFICATION_ACTION,
                    NotificationAction.ACTION_REPLENISH_FAIL.getCode());
        }
        if (failReason != null)
            replenishNotification.putExtra(TOKEN_STATUS, failReason);
        replenishNotification.setPackage(context.getPackageName());
        context.startService(replenishNotification);
    }

    /**
     * From API 19 on, asks the system, through the card emulation change-default action, to make
     * ApduService the default payment service. Earlier versions do nothing.
     */
    public static void requestDefaultService(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent();
            intent.setAction("android.nfc.cardemulation.action.ACTION_CHANGE_DEFAULT");
            intent.putExtra("component", new
                    ComponentName(context, ApduService.class));
            intent.putExtra("category", "payment");
            context.startActivity(intent);
        }
    }

    /**
     * Overwrites the remembered default provisioned token id that the restore-default branch reads
     * back.
     */
    private void saveDefaultTokenId(String vProvisionedTokenId) {
        SharedPreferences preferences =
                context.getSharedPreferences(PREF_HCE, Context.MODE_APPEND);
        preferences.edit().putString(KEY_DEFAULT_PROVISION_TOKEN_ID, vProvisionedTokenId).commit();
    }

    /**
     * Maps the SDK's selected card to its provisioned id by comparing numeric token ids with each
     * stored token. Returns "" when there is no SDK, no selection or no match.
     */
    public String getDefaultTokenId() {
        String vProvisionedTokenID = "";
        VisaPaymentSDK sdk = getSdk();
        if (sdk != null) {
            TokenKey defaultTokenKey = sdk.getSelectedCard();
            if (defaultTokenKey != null) {
                List<TokenData> all = sdk.getAllTokenData();
                for (TokenData tokenData : all) {
                    TokenKey tokenKey = tokenData.getTokenKey();
                    if (tokenKey != null && defaultTokenKey.getTokenId() == tokenKey.getTokenId()) {
                        vProvisionedTokenID = tokenData.getVProvisionedTokenID();
                        break;
                    }
                }
            }
        }
        return vProvisionedTokenID;
    }

    private static boolean isActive(TokenStatus tokenStatus) {
        return tokenStatus != null && tokenStatus == TokenStatus.ACTIVE;
    }

    /**
     * A missing SDK makes getSdk() null and the call throws. That exception, like any SDK failure,
     * is caught and recorded, so the result is false.
     */
    public boolean hasEnrollCerts() {
        EnrollDeviceCerts out = null;
        try {
            out = getSdk().getCerts();
        } catch (Throwable t) {
            certError = t.getMessage();
        }
        boolean has = out != null;
        if (has)
            certError = "";
        return has;
    }

    private static void sendSecurityConfirm(String confirmType, String security,
                                            String result) {
        EventBus.getInstance().post(
                new Action(ActionType.CM_HCE_SECURITY_CONFIRM).withString(
                        K_TYPE, confirmType).withString(K_SECURITY, security).withString(
                        K_RESULT, result));
    }

    /**
     * Returns "" when no mode has been stored, which processApdu treats as no accepted mode.
     */
    public String getSecurityMode() {
        SharedPreferences preferences =
                context.getSharedPreferences(PREF_HCE, Context.MODE_PRIVATE);
        return preferences.getString(KEY_SECURITY, "");
    }

    /**
     * Null when there is no SDK or the SDK rejects its device id.
     */
    public String getDeviceId() {
        String deviceId = null;
        VisaPaymentSDK sdk = getSdk();
        if (sdk != null) {
            try {
                deviceId = sdk.getDeviceId();
            } catch (DeviceIDValidationException e) {
            }
        }
        return deviceId;
    }

    /**
     * The token deletion is best effort and does not affect the result. purged is true only when
     * context is non-null and the file step completes without throwing. That step removes the
     * SDK's files directory contents and the three named database files.
     */
    private boolean purgeLocalData(Context context) {
        boolean purged = false;
        try {
            VisaPaymentSDK sdk = getSdk();
            if (sdk != null) {
                boolean exist = sdk.tokensExist();
                if (exist)
                    sdk.deleteAllTokensLocally();
            }
        } catch (Throwable t) {
        }
        if (context != null) {
            try {
                String filesPath = context.getFilesDir().getAbsolutePath() + "/VisaCBPSDK/";
                deleteRecursively(filesPath);
                File database = context.getDatabasePath("cbp.db");
                if (database != null && database.exists())
                    database.delete();

                database = context.getDatabasePath("cbp_april.db");
                if (database != null && database.exists()) {
                    database.delete();
                }
                database = context.getDatabasePath("cbp_april.db-journal");
                if (database != null && database.exists()) {
                    database.delete();
                }
                purged = true;
            } catch (Throwable t) {
            }
        }
        return purged;
    }

    /**
     * True when the SDK was available and selectCard returned without throwing.
     */
    private boolean selectCard(TokenKey tokenKey) {
        boolean selected = false;
        try {
            VisaPaymentSDK sdk = getSdk();
            if (sdk != null) {
                sdk.selectCard(tokenKey);
                selected = true;
            }
        } catch (Throwable t) {
        }
        return selected;
    }

    /**
     * Only plain files are deleted; directories are walked and left in place.
     */
    private void deleteRecursively(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            if (file.exists())
                file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles() returns null when the directory does not exist
            if (files != null) {
                for (File file2 : files) {
                    deleteRecursively(file2.getAbsolutePath());
                }
            }
        }
    }

    /**
     * A card counts as active only when tokens exist, a card is selected with a token id above
     * zero, and its status maps to ACTIVE. A selected key with id 0 leaves tokenStatus null, so
     * the result is false.
     */
    public boolean isSelectedCardActive() {
        boolean isActive = false;
        VisaPaymentSDK sdk = getSdk();
        TokenKey selectedTokenKey = sdk.getSelectedCard();
        boolean tokensExist = sdk.tokensExist();
        TokenStatus tokenStatus = null;
        if (selectedTokenKey != null && selectedTokenKey.getTokenId() > 0) {
            int status = sdk.getTokenStatus(selectedTokenKey);
            tokenStatus = TokenStatus.getTokenStatus(status);
            if (tokenStatus == null) tokenStatus = TokenStatus.NOT_FOUND;
        }
        isActive = tokensExist && selectedTokenKey != null && isActive(tokenStatus);
        return isActive;

    }

    /**
     * Stores the token, then reads the provisioned id and the api value (TokenInfo, HceData,
     * DynParams) from the provisioning JSON. Any missing level leaves api null. When activate is
     * "true", the new card is selected and remembered as default. A failed select confirms "false"
     * and returns. A failed store confirms "false" with no ids.
     */
    private void confirmProvision(ProvisionRecord pr) {
        TokenKey tokenKey = storeProvisionedToken(pr);
        if (tokenKey != null) {
            String confirmType = pr.confirmType;
            String provisionTokenResponseJSON = pr.provisionTokenResponse;
            ProvisionResponse resp = null;
            String vProvisionedTokenID = null;
            if (ViewUtils.isNotBlank(provisionTokenResponseJSON) &&
                    ((resp = new JsonHelper().fromJson(provisionTokenResponseJSON,
                            ProvisionResponse.class)) != null))
                vProvisionedTokenID = resp.getVProvisionedTokenID();
            String vPanEnrollmentId = pr.vPanEnrollmentId;
            // pushcode holds the provisioning response again, not the activate value, so the
            // second parse reads the same JSON as the first.
            String pushcode = pr.provisionTokenResponse;
            String api = null;
            if (ViewUtils.isNotBlank(pushcode))
                if ((resp = new JsonHelper().fromJson(pushcode, ProvisionResponse.class)) != null) {
                    TokenInfo tokenInfo = resp.getTokenInfo();
                    if (tokenInfo != null) {
                        HceData hceData = tokenInfo.getHceData();
                        if (hceData != null) {
                            DynParams dynParams = hceData.getDynParams();
                            if (dynParams != null) {
                                api = dynParams.getApi();
                            }
                        }
                    }
                }
            boolean activate = "true".equals(pr.activate);
            if (activate) {
                boolean selected = selectCard(tokenKey);
                if (selected) {
                    // Saves the provisioned id that getDefaultTokenId derives from the SDK's
                    // selection, which is "" if no stored token matches.
                    saveDefaultTokenId(getDefaultTokenId());
                } else {
                    sendTokenConfirm(confirmType, vProvisionedTokenID,
                            String.valueOf(tokenKey.getTokenId()), api, vPanEnrollmentId, "false");
                    return;
                }
            }
            sendTokenConfirm(confirmType, vProvisionedTokenID,
                    String.valueOf(tokenKey.getTokenId()), api, vPanEnrollmentId, "true");
        } else {
            sendTokenConfirm(pr.confirmType, null, null, null, pr.vPanEnrollmentId, "false");
        }
    }

    /**
     * Needs both the provisioning JSON and the enrollment id to be non-blank. Any exception from
     * the SDK gives null, which confirmProvision reports as "false".
     */
    private TokenKey storeProvisionedToken(ProvisionRecord pr) {
        TokenKey tokenKey = null;
        VisaPaymentSDK sdk = getSdk();
        if (sdk != null) {
            String panEnrollmentId = pr.vPanEnrollmentId;
            String provisionTokenResponseJSON = pr.provisionTokenResponse;
            if (ViewUtils.isNotBlank(provisionTokenResponseJSON) &&
                    ViewUtils.isNotBlank(panEnrollmentId)) {
                ProvisionResponse response = new JsonHelper()
                        .fromJson(provisionTokenResponseJSON,
                                ProvisionResponse.class)
                        ;
                try {
                    tokenKey = sdk.storeProvisionedToken(response,
                            panEnrollmentId);
                } catch (Throwable t) {
                }
            }
        }
        return tokenKey;
    }
}

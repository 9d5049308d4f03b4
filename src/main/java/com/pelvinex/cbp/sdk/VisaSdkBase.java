/*
 * Bases the SDK facade on two set-up steps, which must run in order. First the static initialize
 * records the application context and an optional key seed. Then an instance's init builds
 * storage, the crypto engine, the token, transaction-log and settings stores, and the card session
 * that holds all three. Every public card-level call starts with the root check, then reads or
 * writes the settings or token store. processCommandApdu sends each tap command to the card
 * session, along with the selected card and the stored CVM mode. Onboarded key material goes into
 * files under the app's files directory.
 */
package com.pelvinex.cbp.sdk;

import android.content.Context;
import android.os.Bundle;

import com.pelvinex.cbp.crypto.AesCryptoProvider;
import com.pelvinex.cbp.cryptobridge.CryptoBridge;
import com.pelvinex.cbp.external.common.IssuerCerts;
import com.pelvinex.cbp.sdk.constant.CardSession;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.facade.data.ApduResponse;
import com.pelvinex.cbp.sdk.facade.data.Constants;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.facade.exception.DeviceIDValidationException;
import com.pelvinex.cbp.sdk.facade.exception.RootDetectException;
import com.pelvinex.cbp.sdk.facade.exception.TokenKeyInvalidException;
import com.pelvinex.cbp.sdk.facade.util.ContextHelper;
import com.pelvinex.cbp.sdk.facade.util.UtilityFunctions;
import com.pelvinex.cbp.sdk.storage.SqliteSettingsStore;
import com.pelvinex.cbp.sdk.storage.StorageConfig;
import com.pelvinex.cbp.sdk.storage.TokenDbStore;
import com.pelvinex.cbp.sdk.storage.TokenInfo2;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.storage.TvlStore;
import com.pelvinex.cbp.sdk.storage.TvlStoreImpl;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Set-up and the card-level calls of the SDK: stores, crypto, the selected card, CVM state, the
 * onboarded device keys and the tap (APDU) session.
 */
public abstract class VisaSdkBase {
    /**
     * Shared by all instances; initialize sets it, while each instance keeps the context passed to
     * init in appContext.
     */
    protected static Context context;
    /**
     * Stays null unless the two-argument initialize ran, and then initStorageKey falls back to the
     * package name.
     */
    private static String seed;

    protected Context appContext;
    protected TokenRepository tokenDao;
    protected TvlStore tvlDao;
    protected TokenInfo2 settingsDao;
    protected CryptoEngine cryptoServiceProvider;
    protected CardSession vcpcsProcessor;
    protected boolean initialized;

    public static void initialize(Context ctx) {
        // The static field keeps the application context rather than the caller's context; the
        // given context is used only when it has no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ContextHelper.getInstance(context);
    }

    public static void initialize(Context ctx, String keySeed) {
        seed = keySeed;
        initialize(ctx);
    }

    /**
     * Derives the storage key once a process; CryptoCapabilities.getKey calls it for stores opened
     * before init (as the replenishment check after a reboot).
     */
    public static void initStorageKey(Context ctx) {
        ((AesCryptoProvider) CryptoBridge.getInstance(ctx)).isValid(seed != null ? seed : ctx.getPackageName());
    }

    /**
     * Instance methods need this call first, since the stores and the card session stay null until
     * it runs. The key is derived before the three stores are created, and the card session is
     * built last because it takes the token store, the log store and the crypto engine.
     */
    protected void init(Context ctx) {
        appContext = ctx;
        ContextHelper.getInstance(ctx);
        CryptoUtils.initStorage(ctx);
        cryptoServiceProvider = CryptoBridge.getInstance(ctx);
        initStorageKey(ctx);
        tokenDao = new TokenDbStore(ctx);
        tvlDao = new TvlStoreImpl(ctx);
        settingsDao = new SqliteSettingsStore(ctx);
        // The default log limit is written only when the stored version is zero or below.
        if (settingsDao.getVersion() <= 0) {
            // The transaction log keeps this many entries a token until the limit is changed.
            settingsDao.setIndex(StorageConfig.LIMIT);
        }
        vcpcsProcessor = new CardSession(tokenDao, tvlDao, cryptoServiceProvider);
        // Set only after every field above has been assigned.
        initialized = true;
    }

    /**
     * Every card-level call first refuses to work on a device reported rooted.
     */
    public void checkForSuperUserAccess() {
        // The flag is read from preferences. RootDetectException is unchecked, so callers get it
        // without a throws clause.
        if (UtilityFunctions.retrieveBooleanFromPreference(Constants.SUPER_USER_ACCESS_EXISTS)) {
            throw new RootDetectException();
        }
    }

    public TokenKey getSelectedCard() {
        checkForSuperUserAccess();
        return settingsDao.getKey();
    }

    public void selectCard(TokenKey tokenKey) {
        checkForSuperUserAccess();
        // A null key or a key with no stored token is rejected before any state changes, so the
        // selection only ever names an existing token.
        if (tokenKey == null || !tokenDao.tokenExists(tokenKey)) {
            throw new TokenKeyInvalidException(SDKErrorType.TOKEN_KEY_INVALID.getMessage());
        }
        settingsDao.isKey(tokenKey);
        preProcessSelectedCardTokenInfo(tokenKey);
    }

    /**
     * A new selected card (or new keys for it) starts a fresh tap session.
     */
    protected void preProcessSelectedCardTokenInfo(TokenKey tokenKey) {
        vcpcsProcessor.setEnabled(false, tokenKey);
    }

    public boolean tokensExist() {
        checkForSuperUserAccess();
        return !tokenDao.getAllTokenData().isEmpty();
    }

    public int getTokenStatus(TokenKey tokenKey) {
        checkForSuperUserAccess();
        String status = tokenDao.getTokenStatus(tokenKey);
        // Maps the stored status string to the ordinal of the matching TokenStatus. A status that
        // matches no value, null included, gives NOT_FOUND's ordinal. Reordering the enum changes
        // the numbers callers receive.
        for (TokenStatus tokenStatus : TokenStatus.values()) {
            if (tokenStatus.getValue().equals(status)) return tokenStatus.ordinal();
        }
        return TokenStatus.NOT_FOUND.ordinal();
    }

    public void setCvmVerified(boolean cvmVerified) {
        checkForSuperUserAccess();
        settingsDao.setVerified(cvmVerified);
    }

    public boolean isCvmVerified() {
        checkForSuperUserAccess();
        return settingsDao.isVerified();
    }

    public void setCvmVerificationMode(CvmMode cvmMode) {
        checkForSuperUserAccess();
        settingsDao.setCvmMode(cvmMode);
    }

    public ApduResponse processCommandApdu(byte[] commandApdu, Bundle extras, boolean cvmVerified) {
        checkForSuperUserAccess();
        // getSelectedCard runs the root check a second time. The cvmVerified given by the caller
        // is passed through, not the flag stored by setCvmVerified.
        return vcpcsProcessor.process(commandApdu, getSelectedCard(), cvmVerified, settingsDao.getCvmMode());
    }

    public void setDeviceId(String deviceId) throws DeviceIDValidationException {
        checkForSuperUserAccess();
        // Example: "  " trims to length 0 and is rejected, the same as null.
        if (deviceId == null || deviceId.trim().length() == 0) {
            throw new DeviceIDValidationException(SDKErrorType.SDK_NOT_INITIALIZED.getMessage());
        }
        settingsDao.setLabel(deviceId);
    }

    public String getDeviceId() throws DeviceIDValidationException {
        checkForSuperUserAccess();
        // An id comes back only after isSynced is true. Otherwise, or when getLastFour returns
        // null, the call throws.
        String deviceId = settingsDao.isSynced() ? settingsDao.getLastFour() : null;
        if (deviceId == null) {
            throw new DeviceIDValidationException(SDKErrorType.SDK_NOT_INITIALIZED.getMessage());
        }
        return deviceId;
    }

    public void onBoardDSK(byte[] dsk) {
        checkForSuperUserAccess();
        writeKeyFile(Constants.DSK_FILE, dsk);
    }

    public void onBoardDeviceKeys(IssuerCerts issuerCerts) {
        checkForSuperUserAccess();
        // Each file is written in turn, so if one write fails the files written before it stay on
        // disk.
        writeKeyFile(Constants.DEVICE_ID_FILE, issuerCerts.getDeviceID());
        writeKeyFile(Constants.ISSUER_ENC_FILE, issuerCerts.getEncExponent());
        writeKeyFile(Constants.ISSUER_SIGN_FILE, issuerCerts.getSignExponent());
        writeKeyFile(Constants.ISSUER_ENC_CERT_FILE, issuerCerts.getEncCert());
        writeKeyFile(Constants.ISSUER_SIGN_CERT_FILE, issuerCerts.getSignCert());
    }

    private void writeKeyFile(String path, byte[] bytes) {
        // The constant is appended straight after the directory path, so it must start with a
        // separator for the file to land inside the files directory.
        File file = new File(appContext.getFilesDir().getAbsolutePath() + path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even when the write throws.
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Callers get an unchecked RuntimeException that carries only the I/O error's message.
            throw new RuntimeException(e.getMessage());
        }
    }
}

/*
 * Shared string constants for the SDK. They cover request header and field names, intent actions
 * and extra keys for the replenishment and status-check flows, and a JSON request template. They
 * also hold security and in-app category labels, and the preference, file and database names used
 * for local storage. Because this is an interface, every field is implicitly public, static and
 * final.
 */
package com.pelvinex.cbp.sdk.facade.data;

public interface Constants {

    public static final String CLIENT_ID = "vClientID";
    public static final String SUPER_USER_ACCESS_EXISTS = "SUPER_USER_ACCESS_EXISTS";
    public static final String X_PAY_TOKEN = "Authorization";
    public static final String CLIENT_DEVICE_ID = "clientDeviceID";
    public static final String V_PAN_ENROLLMENT_ID = "vPanEnrollmentID";
    /**
     * V_PROVISION_TOKEN_ID and V_PROVISIONED_TOKEN_ID hold the same text, so either name reads or
     * writes the same key.
     */
    public static final String V_PROVISION_TOKEN_ID = "vProvisionedTokenID";
    public static final String V_PROVISIONED_TOKEN_ID = "vProvisionedTokenID";

    public static final String HEADER_CORRELATION_ID = "X-CORRELATION-ID";
    public static final String X_REQUEST_ID = "x-request-id";

    public static final String ACTION_REPLENISH = "com.pelvinex.cbp.action.REPLENISH";
    public static final String ACTION_CHECK_STATUS = "com.pelvinex.cbp.action.CHECK_STATUS";
    /**
     * CHECK_STATUS_TOKENS_KEY and REPLENISH_TOKENS_KEY name the token-list extras in intents.
     * Changing either value breaks any sender or receiver that still uses the old text.
     */
    public static final String CHECK_STATUS_TOKENS_KEY = "TOKEN_KEY_FOR_CHECK_STATUS";
    public static final String CHECK_STATUS_ACTION_FAIL_DATE = "com.pelvinex.cbp.action.CHECK_STATUS_ACTION_FAIL_DATE";
    public static final String REPLENISH_TOKENS_KEY = "TOKENS";
    public static final String REPLENISH_ACTION_SUCCESS_DATE = "com.pelvinex.cbp.action.REPLENISH_ACTION_SUCCESS_DATE";
    public static final String REPLENISH_ACTION_FAIL_DATE = "com.pelvinex.cbp.action.REPLENISH_ACTION_FAIL_DATE";
    public static final String TOKEN_KEY = "TOKEN_KEY";
    public static final String TOKEN_STATUS = "TOKEN_STATUS";

    /**
     * Each placeholder, such as %ccnum% or %addr_pcode%, sits inside a JSON string. Plain text
     * replacement keeps the document well-formed as long as the inserted values contain no quote
     * or backslash. The template uses two-space indentation and ends with a newline.
     */
    public static final String PAN_TEMPLATE = "{\n" +
            "  \"paymentInstrument\": {\n" +
            "    \"accountNumber\": \"%ccnum%\",\n" +
            "    \"name\": \"%name%\",\n" +
            "    \"cvv2\": \"%cvv2%\",\n" +
            "    \"expirationDate\": {\n" +
            "      \"month\": \"%exp_month%\",\n" +
            "      \"year\": \"%exp_year%\"\n" +
            "    },\n" +
            "    \"billingAddress\": {\n" +
            "      \"line1\": \"%addr_line1%\",\n" +
            "      \"line2\": \"%addr_line2%\",\n" +
            "      \"city\": \"%addr_city%\",\n" +
            "      \"state\": \"%addr_state%\",\n" +
            "      \"country\": \"%addr_country%\",\n" +
            "      \"postalCode\": \"%addr_pcode%\"\n" +
            "    }\n" +
            "  }\n" +
            "}\n";

    /**
     * VISA Sdk Notification Action
     */
    public static final String VISA_SDK_NOTIFICATION = "com.pelvinex.cbp.action.VISA_SDK_NOTIFICATION";
    /**
     * Differs from VISA_SDK_NOTIFICATION only by the _ACTION suffix.
     */
    public static final String VISA_SDK_NOTIFICATION_ACTION = "com.pelvinex.cbp.action.VISA_SDK_NOTIFICATION_ACTION";

    public static final String INTEGRITY = "INTEGRITY";

    public static final String CONFIDENTIALITY = "CONFIDENTIALITY";

    public static final String DEVICE_ROOT = "DEVICE_ROOT";

    public static final String INAPP_ECOM = "ECOM";

    public static final String INAPP_RECURRING = "RECURRING";

    /**
     * Preference
     */
    public static final String PREF_NAME = "sdk_pref";

    /**
     * Root folder and file storage paths
     */
    public static final String VISA_CBP_SDK = "/VisaCBPSDK/";
    /**
     * Each of the eight file paths repeats the VISA_CBP_SDK folder as literal text instead of
     * building on that constant, so renaming the folder means editing all of them.
     */
    public static final String DEK_FILE = "/VisaCBPSDK/dek.dat";
    public static final String DSK_FILE = "/VisaCBPSDK/dsk.dat";
    public static final String DEVICE_ID_FILE = "/VisaCBPSDK/device_id_file.dat";
    public static final String HOST_ID_FILE = "/VisaCBPSDK/host_id_file.dat";
    public static final String ISSUER_ENC_FILE = "/VisaCBPSDK/issuer_enc.dat";
    public static final String ISSUER_SIGN_FILE = "/VisaCBPSDK/issuer_sign.dat";
    public static final String ISSUER_ENC_CERT_FILE = "/VisaCBPSDK/issuer_enc_cert.dat";
    public static final String ISSUER_SIGN_CERT_FILE = "/VisaCBPSDK/issuer_sign_cert.dat";

    public static final String DEK_UPGRADE = "dek_upgrade";
    public static final String LUK_UPGRADE = "luk_upgrade";


    public static final String API_KEY = "apiKey";

    public static final String DATABASE_FILE = "cbp_april.db";
    public static final String TOKEN_MESSAGE = "SEND_TRANSACTIONS";

}

/*
 * Pairs each SDK error with a fixed numeric code, 1000 through 1006 in declaration order, and a
 * message. CardSession passes CVM_VERIFICATION_REQUIRED (1006) with ReasonCode.SDK_EXCEPTION to
 * its error factory.
 */
package com.pelvinex.cbp.sdk.facade.error;

/**
 * SDK error codes and their messages.
 */
public enum SDKErrorType {
    SDK_NOT_INITIALIZED(1000, "SDK not initialized"),
    TOKEN_KEY_INVALID(1001, "Token key is invalid"),
    VISA_SDK_INTERNAL_ERROR(1002, "SDK internal error"),
    CRYPTO_EXCEPTION(1003, "Crypto operation failed"),
    INVALID_INPUT_FOR_SCRUB_AND_FREE(1004, "Invalid input for scrub and free"),
    ON_BOARD_DSK_OR_ON_BOARD_DEVICE_KEYS_NOT_CALLED(1005, "onBoardDSK or onBoardDeviceKeys not called"),
    CVM_VERIFICATION_REQUIRED(1006, "CVM verification required");

    private final int code;
    private final String message;

    SDKErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

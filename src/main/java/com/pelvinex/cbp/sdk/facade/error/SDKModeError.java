package com.pelvinex.cbp.sdk.facade.error;

/**
 * Calls the SDK's current mode does not allow.
 */
public enum SDKModeError {
    FLOW1_MODE_NOT_ALLOWED
}

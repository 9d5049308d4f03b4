package com.pelvinex.cbp.sdk.facade.exception;

import com.pelvinex.cbp.sdk.facade.error.SDKModeError;

/**
 * A call the SDK's current mode does not allow.
 */
public class SDKModeException extends RuntimeException {
    public SDKModeException(SDKModeError sdkModeError) {
        super(sdkModeError.name());
    }
}

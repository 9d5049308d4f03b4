package com.pelvinex.cbp.sdk.facade.exception;

/**
 * Stored SDK data that cannot be read back.
 */
public class SDKUnrecoverableException extends RuntimeException {
    public SDKUnrecoverableException(String message) {
        super(message);
    }
}

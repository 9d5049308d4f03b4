package com.pelvinex.cbp.sdk.facade.exception;

/**
 * A call the configured provider does not support.
 */
public class UnSupportedException extends RuntimeException {
    public UnSupportedException(String message) {
        super(message);
    }
}

package com.pelvinex.cbp.sdk.facade.exception;

/**
 * The device was found rooted: the SDK refuses to work.
 */
public class RootDetectException extends RuntimeException {
    public RootDetectException() {
        super("Root detected");
    }
}

package com.pelvinex.cbp.sdk.facade.exception;

/**
 * Input the SDK cannot use.
 */
public class InvalidInputException extends RuntimeException {
    public InvalidInputException(String message) {
        super(message);
    }
}

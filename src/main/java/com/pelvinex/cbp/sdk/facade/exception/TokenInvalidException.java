package com.pelvinex.cbp.sdk.facade.exception;

/**
 * The token cannot be used for the call.
 */
public class TokenInvalidException extends RuntimeException {
    public TokenInvalidException(String message) {
        super(message);
    }
}

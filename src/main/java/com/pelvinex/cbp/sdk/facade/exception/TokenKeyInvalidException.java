package com.pelvinex.cbp.sdk.facade.exception;

/**
 * The token key names no stored token.
 */
public class TokenKeyInvalidException extends RuntimeException {
    public TokenKeyInvalidException(String message) {
        super(message);
    }
}

package com.pelvinex.cbp.sdk.facade.error;

/**
 * An error about a token's status.
 */
public class TokenStatusError extends CbpError {
    public TokenStatusError(int errorCode, String errorMessage, ReasonCode reasonCode, String correlationId) {
        super(errorCode, errorMessage, reasonCode, correlationId);
    }
}

package com.pelvinex.cbp.external.common;

/**
 * Failure of a Base64 Encoder step.
 */
public class EncoderException extends IllegalStateException {
    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.pelvinex.cbp.external.common;

/**
 * Failure of a Base64 Decoder step.
 */
public class DecoderException extends IllegalStateException {
    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.pelvinex.cbp.sdk.facade.exception;

/**
 * A device id that fails validation, or none stored.
 */
public class DeviceIDValidationException extends Exception {
    public DeviceIDValidationException(String message) {
        super(message);
    }
}

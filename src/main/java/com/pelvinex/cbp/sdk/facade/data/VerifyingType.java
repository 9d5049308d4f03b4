package com.pelvinex.cbp.sdk.facade.data;

/**
 * How the card holder was verified.
 */
public enum VerifyingType {
    ONLINE_PIN, PASSCODE
}
